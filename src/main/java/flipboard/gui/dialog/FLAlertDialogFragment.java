/*
 * A DialogFragment configured through public fields and id setters before it is shown;
 * onCreateDialog turns them into a framework AlertDialog. Non-zero resource ids win over the
 * matching CharSequence fields. Button and row taps go to the single FLDialogAdapter listener,
 * which is looked up at tap time, and the notice, when there is one, is appended to the message.
 */
package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/** An alert with a title, a message and up to three buttons, answered through its listener. */
public class FLAlertDialogFragment extends FLDialogFragment {
    public CharSequence title;
    public CharSequence message;
    public FLDialogAdapter listener;
    /** Rows to pick from; a pick goes to the listener's onItemClick. */
    public CharSequence[] items;
    /**
     * For every id field here, 0 means unset: the title and message fall back to their text
     * fields, and a button with id 0 is not added.
     */
    int titleId;
    int messageId;
    int positiveButtonId;
    int negativeButtonId;
    int neutralButtonId;

    public void setTitleId(int id) {
        titleId = id;
    }

    public void setMessageId(int id) {
        messageId = id;
    }

    public void setPositiveButtonId(int id) {
        positiveButtonId = id;
    }

    public void setNegativeButtonId(int id) {
        negativeButtonId = id;
    }

    public void setNeutralButtonId(int id) {
        neutralButtonId = id;
    }

    /**
     * The fields are read only when the framework asks for the dialog, so they must be set before
     * show.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // e.g. with both titleId and title set, the resource string is shown and title is ignored.
        builder.setTitle(titleId != 0 ? getString(titleId) : title);
        builder.setMessage(withNotice(messageId != 0 ? getString(messageId) : message));
        // One listener serves all three buttons and dispatches on which, the BUTTON_* constant of
        // the tapped button.
        DialogInterface.OnClickListener clicks = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // listener is read at tap time, so it may be set or replaced after the dialog is
                // built; when it is null, a tap only closes the dialog.
                if (listener == null) {
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onPositiveClick(FLAlertDialogFragment.this);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    listener.onNegativeClick(FLAlertDialogFragment.this);
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    listener.onNeutralClick(FLAlertDialogFragment.this);
                }
            }
        };
        // This is the plain AlertDialog.Builder, not FLAlertDialog.Builder, so the list is not
        // moved below a message.
        if (items != null) {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onItemClick(FLAlertDialogFragment.this, which);
                    }
                }
            });
        }
        // Buttons exist only through their ids; no text field is offered for them.
        if (positiveButtonId != 0) {
            builder.setPositiveButton(positiveButtonId, clicks);
        }
        if (negativeButtonId != 0) {
            builder.setNegativeButton(negativeButtonId, clicks);
        }
        if (neutralButtonId != 0) {
            builder.setNeutralButton(neutralButtonId, clicks);
        }
        return builder.create();
    }

    /** A further remark shown under the message. */
    public CharSequence notice;
    /**
     * Takes precedence over notice when non-zero.
     */
    int noticeId;

    public void setNoticeId(int id) {
        noticeId = id;
    }

    private CharSequence withNotice(CharSequence text) {
        CharSequence remark = noticeId != 0 ? getString(noticeId) : notice;
        // e.g. "Saved" with the remark "Undo in settings" becomes "Saved", a blank line, then the
        // remark. The concatenation yields a plain String, dropping any spans.
        return remark == null ? text : text + "\n\n" + remark;
    }
}
