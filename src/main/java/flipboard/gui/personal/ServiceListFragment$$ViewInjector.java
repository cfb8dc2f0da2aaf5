/*
 * Binds ServiceListFragment's action bar, service list and sign-out button by resource id, and
 * sends sign-out button clicks to onSignOutClicked. reset clears the three fields.
 */
package flipboard.gui.personal;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLActionBar;

public class ServiceListFragment$$ViewInjector implements ButterKnife.Injector<flipboard.gui.personal.ServiceListFragment> {
  public void inject(ButterKnife.Finder finder, final flipboard.gui.personal.ServiceListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_bar, "field 'actionBar'");
    target.actionBar = (FLActionBar) view;
    view = finder.findRequiredView(source, R.id.service_list, "field 'serviceList'");
    target.serviceList = (EditableListView) view;
    // One lookup serves both the signOutButton field and the click listener, so the layout needs
    // only the one id.
    view = finder.findRequiredView(source, R.id.sign_out_button, "field 'signOutButton' and method 'onSignOutClicked'");
    target.signOutButton = (Button) view;
    view.setOnClickListener(
      new Button.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // The listener calls back into the fragment captured at inject time.
          target.onSignOutClicked();
        }
      }
    );
  }

  /**
   * Only the field references are cleared, and the click listener stays on the button.
   */
  public void reset(flipboard.gui.personal.ServiceListFragment target) {
    target.actionBar = null;
    target.serviceList = null;
    target.signOutButton = null;
  }
}
