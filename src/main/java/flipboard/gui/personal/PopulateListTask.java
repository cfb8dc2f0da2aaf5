/*
 * Runnable that applies a prepared row list to NotificationsFragment's adapter and shows or hides
 * the empty-state text. populateList builds it and posts it to the main thread.
 */
package flipboard.gui.personal;

import android.content.res.Resources;
import android.view.View;

import flipboard.app.R;

import java.util.List;

class PopulateListTask implements Runnable {

    final NotificationsFragment fragment;
    /**
     * A raw List holding the final rows in display order, built in populateList.
     */
    final List items;
    final boolean showEmptyState;
    final Resources resources;

    PopulateListTask(NotificationsFragment fragment, List items, boolean showEmptyState, Resources resources) {
        this.fragment = fragment;
        this.items = items;
        this.showEmptyState = showEmptyState;
        this.resources = resources;
    }

    @Override
    public void run() {
        // The adapter's items are replaced wholesale rather than merged.
        fragment.adapter.setItems(items);
        if (showEmptyState) {
            // The text is set again each time the empty state is shown, then made visible.
            // Otherwise the view is GONE.
            fragment.emptyStateText.setText(resources.getString(R.string.notifications_empty_state));
            fragment.emptyStateText.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyStateText.setVisibility(View.GONE);
        }
    }
}
