/*
 * A TextView that implements FLTextIntf without any code of its own, because TextView's
 * setText(CharSequence) and View's setVisibility(int) already satisfy the interface.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text view. */
public class FLTextView extends TextView implements FLTextIntf {
    public FLTextView(Context context) {
        super(context);
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
