package flipboard.gui.item;

import flipboard.model.FeedItem;

/** A view that shows one item in detail. */
public interface DetailView {
    FeedItem getItem();
}
