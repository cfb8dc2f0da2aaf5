package flipboard.gui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.io.IOException;

/** Draws the image at a URL (a path is on the content server); empty until the image has loaded. */
public class UrlDrawable extends Drawable {
    private final Resources resources;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private volatile Bitmap bitmap;

    public UrlDrawable(Resources resources, final String url) {
        this.resources = resources;
        if (url == null) {
            return;
        }
        NetworkManager.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkManager nm = NetworkManager.instance;
                final FlipboardManager fm = FlipboardManager.instance;
                try {
                    Response rsp = nm.execute(nm.newRequestBuilder().url(fm.resolveUrl(url)).build(), true);
                    final Bitmap loaded = BitmapFactory.decodeStream(nm.openBody(rsp));
                    rsp.body().close();
                    fm.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            bitmap = loaded;
                            invalidateSelf();
                        }
                    });
                } catch (IOException e) {
                    Log.defaultLog.warning("failed to load %s: %s", url, e);
                }
            }
        });
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? -1 : bitmap.getScaledWidth(resources.getDisplayMetrics());
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getScaledHeight(resources.getDisplayMetrics());
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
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
        return PixelFormat.TRANSLUCENT;
    }
}
