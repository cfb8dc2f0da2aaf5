/*
 * Adds only a type name to ChooserAdapter; the list of click listeners is passed on unchanged.
 */
package flipboard.util;

import android.content.DialogInterface;

import java.util.List;

/** Runs the share option at the index of the picked row. */
class ShareChoiceAdapter extends ChooserAdapter {
    ShareChoiceAdapter(List<DialogInterface.OnClickListener> options) {
        super(options);
    }
}
