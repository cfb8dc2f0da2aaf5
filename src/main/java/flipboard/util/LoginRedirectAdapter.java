/*
 * On the positive button, starts ServiceLoginActivity for the "flipboard" service from the
 * activity that showed the prompt, without waiting for a result. Every other button is handled by
 * FLDialogAdapter.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;

/** Answers "log in required": yes opens the login to an account of the app. */
class LoginRedirectAdapter extends FLDialogAdapter {
    final FlipboardActivity activity;

    LoginRedirectAdapter(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        activity.startActivity(new Intent(activity, ServiceLoginActivity.class).putExtra("service", "flipboard"));
    }
}
