package flipboard.gui.section;

import flipboard.model.FeedItem;

/** How items read on the app's screens. */
public class ItemDisplayUtil {
    /** The text a tile shows for an item without an image: its title. */
    public static String getDisplayText(FeedItem item) {
        return item.title;
    }
}
