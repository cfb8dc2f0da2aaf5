package flipboard.util;

import android.content.Context;
import android.content.Intent;

import flipboard.activities.SettingsActivity;

/** Opens the app's screens. */
public class ActivityUtil {
    /** Opens one section of the settings (see FLPreferenceFragment: 0 general ... 6 logs). */
    public static void showSettingsSection(Context context, int section) {
        context.startActivity(new Intent(context, SettingsActivity.class).putExtra("pref_section_key", section));
    }
}
