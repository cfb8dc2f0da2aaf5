/*
 * Runnable that shows a toast saying there are no new notifications, built from the application
 * instance rather than from the fragment it holds.
 */
package flipboard.gui.personal;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLToast;

class LoadedToastTask implements Runnable {

    final NotificationsFragment fragment;

    LoadedToastTask(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Both the context and the string come from FlipboardApplication.instance, so the toast
        // does not depend on the fragment still being attached when the posted task runs.
        FLToast toast = new FLToast(FlipboardApplication.instance, FlipboardApplication.instance.getString(R.string.no_new_notifications));
        toast.show();
    }
}
