/*
 * An EditText with no behaviour of its own, built only from code.
 */
package flipboard.gui;

import android.content.Context;
import android.widget.EditText;

/** The app's text field. */
public class FLEditText extends EditText {
    public FLEditText(Context context) {
        super(context);
    }
}
