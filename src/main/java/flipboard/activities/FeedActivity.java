/*
 * Holds the item shown as the section's cover; updateCover stores the new item and invalidates the
 * whole window, so the next draw uses it.
 */
package flipboard.activities;

import flipboard.model.FeedItem;

/** Shows a section's feed (its remoteid in the "sid" extra) under the section's cover. */
public class FeedActivity extends FlipboardActivity {
    /** The item shown as the section's cover. */
    public FeedItem coverItem;

    /** Takes the item as the section's cover and redraws the screen. */
    public void updateCover(FeedItem item) {
        coverItem = item;
        getWindow().getDecorView().invalidate();
    }
}
