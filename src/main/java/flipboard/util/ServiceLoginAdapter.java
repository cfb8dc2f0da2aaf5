/*
 * Bridges a login prompt to its observer. The positive button starts ServiceLoginActivity for a
 * result, passing the service's id, and reports the outcome once the activity returns a result
 * code. The negative button reports failure at once, without opening any screen.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;

/**
 * Answers a login prompt: yes opens the service's login screen and tells the observer whether the
 * user logged in (the screen's result is RESULT_OK); no tells it the user did not.
 */
class ServiceLoginAdapter extends FLDialogAdapter {
    /**
     * The request code given to FlipboardActivity.startActivityForResult together with the
     * listener that receives the login result.
     */
    static final int REQUEST_LOGIN = 3;
    final FlipboardActivity activity;
    final ConfigService service;
    final SocialHelper$ServiceLoginObserver loginObserver;

    ServiceLoginAdapter(FlipboardActivity activity, ConfigService service, SocialHelper$ServiceLoginObserver loginObserver) {
        this.activity = activity;
        this.service = service;
        this.loginObserver = loginObserver;
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        Intent intent = new Intent(activity, ServiceLoginActivity.class).putExtra("service", service.id);
        activity.startActivityForResult(intent, REQUEST_LOGIN, new FlipboardActivity.ResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // Only RESULT_OK counts as logged in; RESULT_CANCELED or any other code reports
                // false.
                loginObserver.onLoginResult(resultCode == Activity.RESULT_OK, service);
            }
        });
    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {
        loginObserver.onLoginResult(false, service);
    }
}
