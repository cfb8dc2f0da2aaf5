/*
 * Replaces the content of NotificationsFragment's frame container with a newly built view, such as
 * the list layout once an account exists.
 */
package flipboard.gui.personal;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

class RebuildViewTask implements Runnable {

    final NotificationsFragment fragment;

    RebuildViewTask(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity to inflate with, so the rebuild is skipped.
        if (activity != null) {
            // The new view is inflated before the old children are removed. buildView does not
            // attach it, so addView below is what places it.
            View view = fragment.buildView(LayoutInflater.from(activity), fragment.frameContainer);
            fragment.frameContainer.removeAllViews();
            fragment.frameContainer.addView(view);
        }
    }
}
