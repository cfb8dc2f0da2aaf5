/*
 * Shows a video item as a tablet tile and frees its image while the page is off screen.
 * onFinishInflate caches the image view's layout params and background. bindItem loads the image
 * and attribution. onPageOffsetChange reloads the image when the page becomes visible, or swaps in
 * a fresh image view built from the cached params and background when it leaves view. The
 * imageRemoved flag limits each visibility change to one reload or one swap.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLViewIntf;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

public class VideoItemTablet extends FLRelativeLayout implements FLViewIntf, TabletItem {
    FeedItem item;
    FLImageView image;
    private Drawable background;
    private ViewGroup.LayoutParams layoutParams;
    AttributionServiceInfo attribution;
    /**
     * Starts true, so the first visible offset change after binding loads the image again even
     * though bindItem already set it.
     */
    private boolean imageRemoved = true;


    public VideoItemTablet(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setClipToPadding(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        image = (FLImageView) findViewById(R.id.image);
        // Captured once before any swap, so each replacement image view gets the same size and
        // background as the inflated one.
        layoutParams = image.getLayoutParams();
        background = image.getBackground();
        attribution = (AttributionServiceInfo) findViewById(R.id.attribution_service_info);
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        this.item = item;
        setTag(item);
        if (image != null) {
            image.setImage(item.getImage());
        }
        attribution.bindAttribution(section, item);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public final void onPageOffsetChange(boolean interactive, int viewPagerOffset) {
        FlipboardManager.trace("VideoItemTablet:onPageOffsetChange");
        if (AndroidUtil.isPageVisible(interactive, viewPagerOffset)) {
            if (imageRemoved) {
                imageRemoved = false;
                // Reuses the item from the last bindItem, so bindItem must have run before the
                // page first becomes visible.
                image.setImage(item.getImage());
            }
        } else {
            if (!imageRemoved) {
                imageRemoved = true;
                // replace the image view with a fresh one to release the loaded image
                removeView(image);
                image = new FLImageView(getContext(), image);
                image.setBackgroundDrawable(background);
                // Index 0 makes the new image the first child, so it is drawn beneath the
                // attribution and any other siblings.
                addView(image, 0, layoutParams);
            }
        }
    }
}
