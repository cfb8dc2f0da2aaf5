/*
 * An abstract frame that holds an empty-state screen's views, which the injector fills. setFilter
 * stores the subclass's filter and at once calls updateViews so the views show it.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An education (empty state) view: background image, illustration, title, subtitle and an action
 * button, filled by the subclass for the filter it is given.
 */
public abstract class GenericEducationView<T> extends FrameLayout {
    /**
     * Null until setFilter first runs.
     */
    protected T filter;
    public FLImageView backgroundImage;
    public View illustrationFrame;
    public ImageView illustrationImage;
    public FLTextView titleText;
    public FLTextView subtitleText;
    public FLButton actionButton;

    public GenericEducationView(Context context) {
        super(context);
    }

    public GenericEducationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericEducationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every call, even with the same filter or a null one, runs updateViews at once on the calling
     * thread, so the injected view fields should be set before the first call.
     */
    public void setFilter(T filter) {
        this.filter = filter;
        updateViews();
    }

    public abstract void updateViews();
}
