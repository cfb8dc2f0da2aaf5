/*
 * Grid tile whose height is forced from its width through aspectRatio, with its child views looked
 * up by id once inflation finishes so that TocViewAdapter can bind to titleView, imageView and
 * subtitleView.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

/** The tiles shown in the {@link flipboard.gui.personal.TocGridFragment}. */
public class TocGridTile extends FrameLayout {
    public FLTextView titleView;
    public FLImageView imageView;
    public FLStaticTextView subtitleView;

    /** Height to width aspect ratio to force this tile to. */
    private float aspectRatio = 1.0f;
    /**
     * May be absent from the inflated layout, hence the null check in onMeasure.
     */
    private View bottomBar;

    public TocGridTile(Context context) {
        super(context);
    }

    public TocGridTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TocGridTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These fields stay null until inflation completes; the adapter creates tiles through
        // View.inflate, so they are set by the time it binds.
        titleView = (FLTextView) findViewById(R.id.title_text);
        imageView = (FLImageView) findViewById(R.id.section_image);
        subtitleView = (FLStaticTextView) findViewById(R.id.subtitle_text);
        bottomBar = findViewById(R.id.fl_view_holder_bottom_bar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With aspectRatio 1.0, a width of 300 gives a height of 300, whatever height the parent
        // offered.
        int height = (int) (aspectRatio * width);

        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);

        // After the tile is measured, the bottom bar is measured again at the full width and half
        // the tile height, for example 300 by 150.
        if (bottomBar != null) {
            int bottomBarWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int bottomBarHeightSpec = MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY);
            bottomBar.measure(bottomBarWidthSpec, bottomBarHeightSpec);
        }
    }

}
