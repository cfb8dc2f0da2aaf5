/*
 * Implemented by views that display one FeedItem, so callers can ask which item a view shows.
 */
package flipboard.gui;

import flipboard.model.FeedItem;

/** A view that shows one feed item. */
public interface FLViewIntf {
    FeedItem getItem();
}
