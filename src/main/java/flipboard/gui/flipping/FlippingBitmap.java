/*
 * Wraps a Bitmap; the constructor is package-private, so outside this package instances come from
 * ViewScreenshotCreator.screenshot.
 */
package flipboard.gui.flipping;

import android.graphics.Bitmap;

/** A picture of a screen, taken by ViewScreenshotCreator and handed back to it with release. */
public class FlippingBitmap {
    public final Bitmap bitmap;

    FlippingBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
