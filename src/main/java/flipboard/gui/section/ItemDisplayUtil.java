/*
 * Static helpers that turn a FeedItem's fields into the strings its views show: the source host,
 * the text for an imageless tile and the author name. Each reads only the item passed in.
 */
package flipboard.gui.section;

import android.net.Uri;

import flipboard.model.FeedItem;

/** How items read on the app's screens. */
public class ItemDisplayUtil {
    /** The site the item comes from: its source URL's host, or null without a source URL. */
    public static String getSubtitle(FeedItem item) {
        // A full URL with scheme and host yields only the host name, without path or port; a
        // string in which Uri finds no host yields null.
        return item.sourceURL == null ? null : Uri.parse(item.sourceURL).getHost();
    }

    /** The text a tile shows for an item without an image: its title. */
    public static String getDisplayText(FeedItem item) {
        return item.title;
    }

    /** The author's display name, or the username without one. */
    public static String getAuthorName(FeedItem item) {
        // An empty display name is not null, so it is returned instead of the username.
        return item.authorDisplayName != null ? item.authorDisplayName : item.authorUsername;
    }
}
