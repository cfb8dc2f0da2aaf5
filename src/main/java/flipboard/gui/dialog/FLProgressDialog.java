/*
 * A ProgressDialog made indeterminate at construction, with its message read from a string
 * resource.
 */
package flipboard.gui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** A dialog with a spinning wheel and a message, shown while the app waits for something. */
public class FLProgressDialog extends ProgressDialog {
    public FLProgressDialog(Context context, int messageId) {
        super(context);
        // Indeterminate, so no numeric progress is shown.
        setIndeterminate(true);
        setMessage(context.getText(messageId));
    }
}
