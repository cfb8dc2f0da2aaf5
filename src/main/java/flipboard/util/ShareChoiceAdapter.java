package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

import java.util.List;

/** Runs the share option at the index of the picked row. */
class ShareChoiceAdapter extends FLDialogAdapter {
    final List<DialogInterface.OnClickListener> options;

    ShareChoiceAdapter(List<DialogInterface.OnClickListener> options) {
        this.options = options;
    }

    @Override
    public void onItemClick(DialogFragment dialog, int which) {
        options.get(which).onClick(dialog.getDialog(), which);
    }
}
