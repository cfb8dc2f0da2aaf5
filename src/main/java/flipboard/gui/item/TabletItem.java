/*
 * Contract for an item view on a tablet page: bindItem gives it its section and item, and
 * onPageOffsetChange then reports its page's distance from the current page as the pages move.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/** An item's view on a page of the tablet section screen. */
public interface TabletItem {
    void bindItem(Section section, FeedItem item);

    /**
     * Called as the pages move.
     *
     * @param interactive the user is moving the pages
     * @param viewPagerOffset this page's position less the current page's
     */
    void onPageOffsetChange(boolean interactive, int viewPagerOffset);
}
