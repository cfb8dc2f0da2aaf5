package flipboard.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import flipboard.gui.FLToast;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

/** The base of the app's activities. */
public class FlipboardActivity extends FragmentActivity {
    public static final Log log = Log.getLog("activities");

    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    /** True while the activity is resumed. */
    public boolean active;
    private FLToast toast;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    /** The activity's toast, made once and reused for each message. */
    public FLToast getToast() {
        if (toast == null) {
            toast = new FLToast(this, "");
        }
        return toast;
    }

    /** The activity's support fragment manager, which its dialogs are shown in. */
    public final FragmentManager fragmentManager = getSupportFragmentManager();

    /** Shows the activity again, so its text takes the app's current text size. */
    public void refreshFontSize() {
        recreate();
    }

    /** Whether the screen offers the app's default settings entry; forms turn it off. */
    public boolean defaultSettingsEnabled = true;
    /** True while the activity is started (between onStart and onStop). */
    public boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockPortrait();
    }

    /** The app's screens are portrait; a screen that follows the device's rotation overrides this. */
    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onStop() {
        visible = false;
        super.onStop();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        onActivityReady();
    }

    /** Called each time the activity has resumed and can show dialogs again. */
    protected void onActivityReady() {
    }

    /** Shows the dialog unless the activity is going away, when showing it would fail. */
    public void showDialogSafely(Dialog dialog) {
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (RuntimeException e) {
                log.logException(e);
            }
        }
    }

    /** Dismisses the dialog; one whose window is already gone is only logged. */
    public void dismissDialogSafely(DialogInterface dialog) {
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            log.logException(e);
        }
    }
}
