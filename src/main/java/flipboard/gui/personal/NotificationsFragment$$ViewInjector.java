/*
 * Binds NotificationsFragment's list, empty-state text and swipe-refresh layout by resource id
 * when ButterKnife.inject(this, v) runs in buildView's signed-in branch. reset clears the same
 * three fields.
 */
package flipboard.gui.personal;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class NotificationsFragment$$ViewInjector implements ButterKnife.Injector<flipboard.gui.personal.NotificationsFragment> {
  public void inject(ButterKnife.Finder finder, final flipboard.gui.personal.NotificationsFragment target, Object source) {
    // findRequiredView fails with the quoted description if the id is absent from the inflated
    // layout, so the list layout must contain all three ids.
    target.listView = (ListView) finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.emptyStateText = (FLTextView) finder.findRequiredView(source, R.id.empty_state_text, "field 'emptyStateText'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
  }

  public void reset(flipboard.gui.personal.NotificationsFragment target) {
    // Only the references are cleared; listeners set on these views in buildView are left in
    // place.
    target.listView = null;
    target.emptyStateText = null;
    target.swipeRefreshLayout = null;
  }
}
