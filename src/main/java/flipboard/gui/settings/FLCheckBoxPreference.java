/*
 * Starts each checkbox as not persistent and turns persistence on only when setDefaultValue is
 * called, so only a row with a default reads and writes its stored value.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;

/**
 * A settings row with a checkbox, made in code. Only a row given a default value (a stored setting,
 * as a log's) keeps its state in the settings; any other shows what the code sets (as the user's
 * notification settings).
 */
public class FLCheckBoxPreference extends CheckBoxPreference {
    public FLCheckBoxPreference(Context context) {
        super(context);
        // Without this, the row would read and write its key in the settings even when code sets
        // its state.
        setPersistent(false);
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
        setPersistent(true);
    }
}
