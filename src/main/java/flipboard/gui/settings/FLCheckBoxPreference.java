package flipboard.gui.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;

/** A settings row with a checkbox, made in code. */
public class FLCheckBoxPreference extends CheckBoxPreference {
    public FLCheckBoxPreference(Context context) {
        super(context);
    }
}
