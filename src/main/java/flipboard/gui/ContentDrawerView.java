/*
 * A LinearLayout with no behaviour of its own, built from XML through the attribute-set
 * constructor.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The frame of a drawer screen: its action bar above its list. */
public class ContentDrawerView extends LinearLayout {
    public ContentDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
