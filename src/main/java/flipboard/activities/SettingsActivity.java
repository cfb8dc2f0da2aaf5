/*
 * Hosts the settings preference screen and can swap in its own close animation. On first creation,
 * onCreate puts an FLPreferenceFragment for the intent's section and dialog row into the content
 * view, tagged "settings". When useCustomModes is set, finish maps enterMode and exitMode through
 * animation() to choose the transition.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts FLPreferenceFragment for the settings section ("pref_section_key") and the row whose click
 * to replay ("pref_dialog") in its intent.
 */
public class SettingsActivity extends FlipboardActivity {
    /** The result when the user signed out from the settings. */
    public static final int RESULT_LOGGED_OUT = RESULT_FIRST_USER;

    /** When useCustomModes, the animations played as this screen closes: 0 none, 1 fade, 2 slide; -1 none. */
    public int enterMode;
    /**
     * Read the same way as enterMode, but picks the outgoing animation.
     */
    public int exitMode;
    public boolean useCustomModes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a restore the fragment manager brings back the "settings"
        // fragment itself, and replacing it here would rebuild it.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getFragmentManager().beginTransaction().replace(android.R.id.content, FLPreferenceFragment.newInstance(
                    intent.getIntExtra("pref_section_key", 0), intent.getStringExtra("pref_dialog")), "settings").commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (useCustomModes) {
            // Placed right after super.finish(), where overridePendingTransition takes effect for
            // this close.
            overridePendingTransition(animation(enterMode, true), animation(exitMode, false));
        }
    }

    /**
     * For example, mode 2 with enter true gives slide_in_left; any other mode, such as 0 or -1,
     * gives 0, which means no animation.
     */
    static int animation(int mode, boolean enter) {
        switch (mode) {
            case 1:
                return enter ? android.R.anim.fade_in : android.R.anim.fade_out;
            case 2:
                return enter ? android.R.anim.slide_in_left : android.R.anim.slide_out_right;
            default:
                return 0;
        }
    }
}
