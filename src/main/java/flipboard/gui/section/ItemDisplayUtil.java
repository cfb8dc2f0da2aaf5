package flipboard.gui.section;

import android.net.Uri;

import flipboard.model.FeedItem;

/** The texts an item shows. */
public class ItemDisplayUtil {
    /** The site the item comes from: its source URL's host, or null without a source URL. */
    public static String getSubtitle(FeedItem item) {
        return item.sourceURL == null ? null : Uri.parse(item.sourceURL).getHost();
    }
}
