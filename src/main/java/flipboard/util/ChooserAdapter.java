/*
 * Connects FLDialogAdapter's row clicks to plain DialogInterface listeners, one listener per row.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

import java.util.List;

/** Runs the listener at the index of the picked row of a menu. */
class ChooserAdapter extends FLDialogAdapter {
    final List<DialogInterface.OnClickListener> options;

    ChooserAdapter(List<DialogInterface.OnClickListener> options) {
        this.options = options;
    }

    @Override
    public void onItemClick(DialogFragment dialog, int which) {
        // The list order must match the menu rows; an index past the end of the list throws
        // IndexOutOfBoundsException.
        options.get(which).onClick(dialog.getDialog(), which);
    }
}
