package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import flipboard.io.DownloadManager;
import flipboard.util.Callback;

/** An image view that shows the image at an address, fetched through the DownloadManager. */
public class FLImageView extends ImageView {
    private String url;
    private Drawable placeholder;

    public FLImageView(Context context) {
        super(context);
    }

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the placeholder until the image has come (null: no image); an image asked for later wins. */
    public void setImage(final String url) {
        if (url == null) {
            clear();
            return;
        }
        this.url = url;
        setImageDrawable(placeholder);
        DownloadManager.instance.fetchBitmap(url, new Callback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                if (bitmap != null && url.equals(FLImageView.this.url)) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }

    /** Shown while there is no image. */
    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        if (url == null) {
            setImageDrawable(placeholder);
        }
    }

    public void clear() {
        url = null;
        setImageDrawable(placeholder);
    }
}
