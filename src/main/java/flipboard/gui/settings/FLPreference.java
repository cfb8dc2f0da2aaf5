/*
 * A plain Preference subclass built from a Context alone, with no behavior of its own.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.preference.Preference;

/** A settings row made in code. */
public class FLPreference extends Preference {
    public FLPreference(Context context) {
        super(context);
    }
}
