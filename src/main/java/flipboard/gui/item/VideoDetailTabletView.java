/*
 * Displays one video feed item on tablets. onFinishInflate looks up and configures the image,
 * title, subtitle and content views, and setItem then fills them from a FeedItem, so setItem must
 * only run after inflation. The bound item is also set as the tag of the image and content views.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView$Align;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;

public class VideoDetailTabletView extends FLRelativeLayout implements DetailView {
    FLImageView image;
    String title;
    private FeedItem item;
    private FLTextIntf titleView;
    private FLTextIntf subtitleView;
    private View contentView;

    public VideoDetailTabletView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(FeedItem item) {
        this.item = item;
        // Stays null when the item has no title, and titleView then receives that null.
        title = item != null && item.title != null ? item.title : null;
        image.setImage(item.getImage());
        titleView.setText(title);
        // The tag marks which item this image request belongs to; the load listener compares it
        // with the current item.
        image.setTag(item);
        contentView.setTag(item);
        subtitleView.setText(ItemDisplayUtil.getSubtitle(item));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (FLImageView) findViewById(R.id.image);
        image.setListener(new FLImageViewListener.OnImageLoadedVisitor() {
            @Override
            protected void onImageLoaded(FLImageView imageView, float leftWeight, float topWeight, int width, int height) {
                // If the view was rebound to another item before this load finished, the tag no
                // longer matches and the image is not made visible, so only the latest item's
                // image is shown.
                if (imageView.getTag() == item) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
        image.setFade(true);
        image.setScaling(false);
        image.setAlign(FLImageView$Align.FIT);
        titleView = (FLTextIntf) findViewById(R.id.title);
        subtitleView = (FLTextIntf) findViewById(R.id.subtitle);
        contentView = findViewById(R.id.content);
    }

    @Override
    public FeedItem getItem() {
        return this.item;
    }
}
