/*
 * Base class for request callbacks whose service may need the user to sign in again. Subclasses
 * supply the success and failure handling from Flap.JSONResultObserver and can call
 * reloginToService from it. That method shows a dialog with the given reason, whose positive
 * button opens ServiceLoginActivity for the service.
 */
package flipboard.service;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;

/** Hears a request's answer; when the service wants the user to log in again, reloginToService asks for it. */
public abstract class ServiceReloginObserver implements Flap.JSONResultObserver {
    /** Tells the user why (reason) and offers the service's login screen. */
    public void reloginToService(final FlipboardActivity activity, final String serviceId, String reason) {
        FLAlertDialogFragment fragment = new FLAlertDialogFragment();
        fragment.setTitleId(R.string.login_required_title);
        fragment.message = reason;
        fragment.setNegativeButtonId(R.string.cancel);
        fragment.setPositiveButtonId(R.string.log_in);
        fragment.listener = new FLDialogAdapter() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                // The login screen receives the service id under the "service" extra; no handler
                // is set here for the negative button.
                activity.startActivity(new Intent(activity, ServiceLoginActivity.class).putExtra("service", serviceId));
            }
        };
        fragment.show(activity, "relogin");
    }
}
