/*
 * An FLTextView subclass with no behaviour of its own; both constructors, the code-only one and
 * the one used for XML inflation, pass straight to FLTextView.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

/** A text view of the app's screens. */
public class FLLabelTextView extends FLTextView {
    public FLLabelTextView(Context context) {
        super(context);
    }

    public FLLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
