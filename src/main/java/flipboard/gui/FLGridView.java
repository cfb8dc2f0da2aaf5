/*
 * A GridView that is always measured at the full height of its rows.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A grid shown inside a list row: it is as tall as all its rows, since the list does the scrolling. */
public class FLGridView extends GridView {
    public FLGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets GridView measure every row. The value is shifted
        // right by 2 because a MeasureSpec keeps its mode in the top two bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
