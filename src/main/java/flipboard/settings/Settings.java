/*
 * Maps each settings group class to its own private preferences file, which is named from the
 * class's simple name.
 */
package flipboard.settings;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.service.FlipboardManager;

/** The app's settings, kept in one preferences file per group of settings. */
public class Settings {
    /** The preferences of the group that the class stands for. */
    public static SharedPreferences getPrefsFor(Class<?> group) {
        // Needs FlipboardManager.instance to be set up already. For the Facebook group the file is
        // "settings_facebook", opened in private mode.
        return FlipboardManager.instance.appContext.getSharedPreferences("settings_" + group.getSimpleName().toLowerCase(), Context.MODE_PRIVATE);
    }
}
