/*
 * Stores a message id and builds an FLProgressDialog from it when the dialog is created, so
 * setMessage must be called before show.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;

/** A dialog with a spinner and a message, shown while the app waits for work to end. */
public class FLProgressDialogFragment extends FLDialogFragment {
    /**
     * The default 0 names no string resource, so the id must be set before the dialog is created.
     */
    private int messageId;

    public void setMessage(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new FLProgressDialog(getActivity(), messageId);
    }
}
