/*
 * A Drawable that starts empty and fills in once DownloadManager delivers the bytes at the URL.
 * The observer decodes them into a bitmap, asks the host view for a new layout and invalidates
 * itself. Until then the intrinsic size is -1 and draw paints nothing. Afterwards the bitmap is
 * stretched to the bounds and drawn with the paint that setAlpha and setColorFilter adjust.
 */
package flipboard.gui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import android.view.View;

import flipboard.io.Download;
import flipboard.io.DownloadManager;
import flipboard.util.Log;

import java.io.IOException;

/** Draws the image at a URL (a path is on the content server); empty until the image has loaded. */
public class UrlDrawable extends Drawable {
    private final Resources resources;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * volatile, because the observer that writes it and the drawing calls that read it may run on
     * different threads.
     */
    private volatile Bitmap bitmap;

    public UrlDrawable(Resources resources, final String url) {
        this.resources = resources;
        // A null URL leaves the drawable empty for good, with an intrinsic size of -1.
        if (url == null) {
            return;
        }
        DownloadManager.instance.download(url, true, false).addObserver(new Download.Observer(0) {
            @Override
            public void notify(Object sender, Object status, Object arg) {
                try {
                    // Any status other than Ready sets bitmap to null, so the drawable shows
                    // nothing after such a notification.
                    byte[] bytes = status == Download.Status.Ready ? ((Download.Data) arg).getBytes() : null;
                    // decodeByteArray returns null for bytes it cannot decode, which also leaves
                    // the drawable empty.
                    bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IOException e) {
                    // On an IOException the bitmap keeps its previous value, but the layout
                    // request and redraw below still run.
                    Log.defaultLog.warning("failed to load %s: %s", url, e);
                }
                // The view showing it takes its size now that it has one.
                if (getCallback() instanceof View) {
                    ((View) getCallback()).requestLayout();
                }
                // invalidateSelf asks the callback to redraw, so draw sees the new bitmap.
                invalidateSelf();
            }
        });
    }

    @Override
    public int getIntrinsicWidth() {
        // getScaledWidth converts from the bitmap's density to the display's, e.g. a 100-pixel
        // bitmap of density 160 reports 200 on a display of density 320.
        return bitmap == null ? -1 : bitmap.getScaledWidth(resources.getDisplayMetrics());
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getScaledHeight(resources.getDisplayMetrics());
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            // A null source rect takes the whole bitmap and stretches it to fill the bounds,
            // whatever their aspect ratio.
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always TRANSLUCENT, because the bitmap, the alpha or a color filter can leave pixels
        // partly see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
