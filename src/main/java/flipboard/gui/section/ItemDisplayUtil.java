package flipboard.gui.section;

import flipboard.model.FeedItem;

/** How items are named on screen. */
public class ItemDisplayUtil {
    /** The author's display name, or the username without one. */
    public static String getAuthorName(FeedItem item) {
        return item.authorDisplayName != null ? item.authorDisplayName : item.authorUsername;
    }
}
