package flipboard.gui.personal;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.UsageEventV1;
import flipboard.service.FlipboardManager;

/**
 * Confirm handler for signing out of the Flipboard account. It dismisses the dialog, logs "logout"
 * for "flipboard", finishes the activity, and then passes the fragment's activity to
 * FlipboardManager.logout.
 */
class SignOutDialogAdapter extends FLDialogAdapter {
    final ServiceListFragment serviceListFragment;
    final FlipboardActivity activity;

    SignOutDialogAdapter(ServiceListFragment serviceListFragment, FlipboardActivity activity) {
        this.serviceListFragment = serviceListFragment;
        this.activity = activity;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
        UsageEventV1.logConfigure("logout", 0L, "flipboard", null, null);
        activity.finish();
        // Runs after finish(). serviceListFragment.getActivity() must still be a FlipboardActivity at that
        // point, or the cast throws.
        FlipboardManager.instance.logout((FlipboardActivity) serviceListFragment.getActivity());
    }
}
