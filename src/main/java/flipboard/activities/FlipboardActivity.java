package flipboard.activities;

import android.support.v4.app.FragmentActivity;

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
}
