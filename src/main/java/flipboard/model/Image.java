/*
 * Holds up to three URLs of one image and picks among them, always falling back to whichever size
 * exists.
 */
package flipboard.model;

/** An item's image in the sizes the server offers (any of them may be missing). */
public class Image {
    public String smallURL;
    public String mediumURL;
    public String largeURL;
    public int width;
    public int height;

    public String getSmallestUrl() {
        return smallURL != null ? smallURL : mediumURL != null ? mediumURL : largeURL;
    }

    public String getLargestUrl() {
        return largeURL != null ? largeURL : mediumURL != null ? mediumURL : smallURL;
    }

    /** The smallest size that still covers width x height pixels: small up to 240, medium up to 640. */
    public String getBestUrl(int width, int height) {
        // Uses the longer side: 300x200 gives 300, which is past 240, so the medium URL is used if
        // it is set, else the largest.
        int size = Math.max(width, height);
        if (size <= 240 && smallURL != null) {
            return smallURL;
        }
        if (size <= 640 && mediumURL != null) {
            return mediumURL;
        }
        // Null only when all three URLs are null.
        return getLargestUrl();
    }
}
