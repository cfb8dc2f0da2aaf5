/*
 * A shared instance renders a view into a new full-size ARGB bitmap and recycles it on release;
 * saveToFile is static and writes any bitmap as a JPEG.
 */
package flipboard.gui.flipping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import flipboard.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Takes pictures of views and writes pictures to files. */
public class ViewScreenshotCreator {
    public static final ViewScreenshotCreator instance = new ViewScreenshotCreator();

    /** A picture of the laid-out view, or null before it has a size. */
    public FlippingBitmap screenshot(View view) {
        // A side of 0 means the view is not laid out yet, and Bitmap.createBitmap rejects zero
        // sizes.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel, e.g. 1080 by 1920 is about 8.3 MB per screenshot, so
        // prompt release matters.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new FlippingBitmap(bitmap);
    }

    /** Frees the picture's memory; it must not be used afterwards. */
    public void release(FlippingBitmap flippingBitmap) {
        // recycle cannot be undone; drawing the bitmap afterwards throws.
        flippingBitmap.bitmap.recycle();
    }

    /** Writes the bitmap as a JPEG; false when the file could not be written. */
    public static boolean saveToFile(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 out of 100. compress's own false result is returned as is, and
            // try-with-resources closes the stream on every path.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A FileNotFoundException from the constructor, e.g. for a missing directory, also
            // lands here, as does a failure to close.
            Log.defaultLog.warning("failed to write %s: %s", file, e);
            return false;
        }
    }
}
