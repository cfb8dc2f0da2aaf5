/*
 * Declares the callback an FLImageView makes once its image has loaded, with the image's placement
 * weights and its pixel size. OnImageLoadedVisitor implements that callback as final and passes
 * each call on to onImageLoaded, so a subclass supplies only onImageLoaded and cannot replace
 * imageLoaded.
 */
package flipboard.gui.item;

import flipboard.gui.FLImageView;

/** Hears what an FLImageView's image does. */
public interface FLImageViewListener {
    /**
     * Called on the main thread once the view shows a loaded image.
     *
     * @param leftWeight where the image sits across the view, 0 left to 1 right
     * @param topWeight where the image sits down the view, 0 top to 1 bottom
     * @param width the image's width in pixels
     * @param height the image's height in pixels
     */
    void imageLoaded(FLImageView imageView, float leftWeight, float topWeight, int width, int height);

    /** A listener that takes the loaded image in onImageLoaded. */
    abstract class OnImageLoadedVisitor implements FLImageViewListener {
        @Override
        public final void imageLoaded(FLImageView imageView, float leftWeight, float topWeight, int width, int height) {
            onImageLoaded(imageView, leftWeight, topWeight, width, height);
        }

        /**
         * Gets exactly the arguments imageLoaded received, in the same order and unchanged.
         */
        protected abstract void onImageLoaded(FLImageView imageView, float leftWeight, float topWeight, int width, int height);
    }
}
