package flipboard.gui;

/** How an FLImageView places its image. */
public enum FLImageView$Align {
    /** The whole image shows, centred in the view. */
    FIT
}
