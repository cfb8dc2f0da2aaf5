/*
 * A Toast whose whole view is one TextView built in the constructor. makeText and showError create
 * new toasts, while showMessage reuses the same view, swapping its text and its start-side icon
 * before showing it.
 */
package flipboard.gui;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/** The app's toast: a message, and an icon beside it when one is given. */
public class FLToast extends Toast {
    /**
     * The toast's only view: getText reads it and showMessage rewrites it.
     */
    private final TextView text;

    public FLToast(Context context, String message) {
        super(context);
        text = new TextView(context);
        text.setText(message);
        setView(text);
        setDuration(LENGTH_SHORT);
    }

    public static FLToast makeText(Context context, CharSequence message, int duration) {
        // toString flattens a styled CharSequence, so any spans in the message are lost.
        FLToast toast = new FLToast(context, message.toString());
        toast.setDuration(duration);
        return toast;
    }

    public static void showError(Context context, String message) {
        makeText(context, message, LENGTH_LONG).show();
    }

    public CharSequence getText() {
        return text.getText();
    }

    /** Shows the message, with the drawable of iconId beside it (0 for none). */
    public void showMessage(int iconId, String message) {
        text.setText(message);
        // Only the left slot gets a drawable; the zeros leave the other slots empty, and an iconId
        // of 0 clears any icon left by an earlier call.
        text.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        show();
    }
}
