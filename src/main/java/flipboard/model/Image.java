package flipboard.model;

/** An item's image as the content server describes it. */
public class Image {
    /** Where the image is at its largest size. */
    public String largeURL;
    public int width;
    public int height;
}
