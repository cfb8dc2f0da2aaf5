/*
 * Empty default callbacks, so a listener overrides only the answers it needs;
 * FLAlertDialogFragment passes itself as the dialog argument.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/** The answers of a dialog's buttons; each does nothing unless a listener overrides it. */
public class FLDialogAdapter {
    public void onPositiveClick(DialogFragment dialog) {
    }

    public void onNegativeClick(DialogFragment dialog) {
    }

    public void onNeutralClick(DialogFragment dialog) {
    }

    /** A row of the dialog's list was picked. */
    public void onItemClick(DialogFragment dialog, int which) {
    }
}
