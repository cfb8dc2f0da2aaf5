package flipboard.activities;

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
}
