/*
 * Holds an image view's state. url is the image wanted and loaded tells whether it is showing.
 * setImage clears the view, records the URL and starts a download. The observer shows the bitmap
 * only if url still matches, so a later setImage or clearImage quietly drops the earlier result.
 * The scale type follows align and scaling, and a listener hears of each loaded image on the main
 * thread.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import flipboard.gui.item.FLImageViewListener;
import flipboard.io.Download;
import flipboard.io.DownloadManager;
import flipboard.service.FlipboardManager;
import flipboard.model.Image;
import flipboard.util.Log;

import java.io.IOException;

/**
 * An image view that loads its image from a URL through the DownloadManager and shows its
 * placeholder until the image is in.
 */
public class FLImageView extends ImageView {
    static final Log log = Log.getLog("image view");
    static final long FADE_MILLIS = 250;
    /** Every scale type used here centres the image, so it sits half way across and down. */
    static final float CENTERED = 0.5f;

    private FLImageViewListener listener;
    private boolean fade;
    /**
     * With the default scaling on and no alignment, the image fills the view, cropped.
     */
    private boolean scaling = true;
    private FLImageView$Align align;
    private Drawable placeholder;
    /** The URL of the image shown or being loaded, or null. */
    private String url;
    /**
     * True only while a downloaded bitmap is showing; setPlaceholder leaves such a bitmap in
     * place.
     */
    private boolean loaded;

    public FLImageView(Context context) {
        super(context);
        updateScaleType();
    }

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateScaleType();
    }

    /** A fresh view, without an image, set up like the other one. */
    public FLImageView(Context context, FLImageView other) {
        super(context);
        listener = other.listener;
        fade = other.fade;
        scaling = other.scaling;
        align = other.align;
        // The new view has loaded false, so this shows the copied placeholder right away.
        setPlaceholder(other.placeholder);
        updateScaleType();
    }

    public void setListener(FLImageViewListener listener) {
        this.listener = listener;
    }

    /** Whether a loaded image fades in. */
    public void setFade(boolean fade) {
        this.fade = fade;
    }

    /** Whether the image may be scaled up beyond its size to fill the view. */
    public void setScaling(boolean scaling) {
        this.scaling = scaling;
        updateScaleType();
    }

    /** How the image is placed; without an alignment it fills the view, cropped. */
    public void setAlign(FLImageView$Align align) {
        this.align = align;
        updateScaleType();
    }

    private void updateScaleType() {
        // FIT with scaling gives FIT_CENTER and without it CENTER_INSIDE, which shrinks but never
        // enlarges; no alignment gives CENTER_CROP with scaling, or CENTER, which does not scale
        // at all.
        if (align == FLImageView$Align.FIT) {
            setScaleType(scaling ? ScaleType.FIT_CENTER : ScaleType.CENTER_INSIDE);
        } else {
            setScaleType(scaling ? ScaleType.CENTER_CROP : ScaleType.CENTER);
        }
    }

    /** Shown while the view has no image. */
    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        if (!loaded) {
            setImageDrawable(placeholder);
        }
    }

    public void setImage(Image image) {
        // A null image becomes a null URL, which leaves only the placeholder.
        setImage(image == null ? null : image.getLargestUrl());
    }

    /** Shows the placeholder, then the image at the URL once it is loaded; a null URL shows no image. */
    public void setImage(final String url) {
        // The image shown or coming already is this one.
        if (url != null && url.equals(this.url)) {
            return;
        }
        // The old bitmap gives way to the placeholder before the new load starts.
        clearImage();
        // Set after clearImage, since clearImage nulls it.
        this.url = url;
        if (url == null) {
            return;
        }
        DownloadManager.instance.download(url, true, false).addObserver(new Download.Observer(0) {
            @Override
            public void notify(Object sender, Object status, Object arg) {
                // A later setImage or clear has taken the view over.
                if (!url.equals(FLImageView.this.url)) {
                    return;
                }
                if (status != Download.Status.Ready) {
                    log.warning("image %s not loaded", url);
                    // Clearing the URL lets a later setImage with the same address try again,
                    // instead of returning at the equality check.
                    FLImageView.this.url = null;
                    return;
                }
                Bitmap bitmap;
                // A failure to read the bytes counts the same as bytes that do not decode.
                try {
                    byte[] bytes = ((Download.Data) arg).getBytes();
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IOException e) {
                    bitmap = null;
                }
                if (bitmap == null) {
                    log.warning("not an image: %s", url);
                    FLImageView.this.url = null;
                    return;
                }
                // Set before the bitmap is shown, so a setPlaceholder from here on does not cover
                // it.
                loaded = true;
                setImageBitmap(bitmap);
                if (fade) {
                    AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setDuration(FADE_MILLIS);
                    startAnimation(fadeIn);
                }
                if (listener != null) {
                    // Told after the caller of setImage is done, even when the image came from the cache.
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    FlipboardManager.instance.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.imageLoaded(FLImageView.this, CENTERED, CENTERED, width, height);
                        }
                    });
                }
            }
        });
    }

    /** Drops the image, and any load under way, and shows the placeholder. */
    public void clearImage() {
        // A null URL fails the equality check of any load in flight, so its result is dropped.
        url = null;
        loaded = false;
        setImageDrawable(placeholder);
    }

    /** Drops the image and the placeholder. */
    public void clear() {
        // Nulled before clearImage, so the view ends up showing nothing at all.
        placeholder = null;
        clearImage();
    }
}
