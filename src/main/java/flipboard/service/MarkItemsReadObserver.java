/*
 * Handles the reply to a mark-as-read request for a batch of feed items. On both outcomes it
 * clears markingItemsRead so another request can start.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.util.Collection;

class MarkItemsReadObserver implements Flap.JSONResultObserver {
    final FlipboardManager fm;
    private final Collection<FeedItem> items;
    private final Section section;

    MarkItemsReadObserver(FlipboardManager fm, Collection<FeedItem> items, Section section) {
        this.fm = fm;
        this.items = items;
        this.section = section;
    }

    @Override
    public void notifySuccess(FLObject result) {
        for (FeedItem item : this.items) {
            // Only the ids in this batch are removed; ids queued meanwhile remain.
            this.fm.pendingReadItemIds.remove(item.id);
        }
        this.fm.markingItemsRead.set(false);
        // Items queued while this request was running are sent now.
        if (this.fm.pendingReadItemIds.size() > 0) {
            this.fm.markItemAsRead(this.section, null);
        }
    }

    @Override
    public void notifyFailure(String message) {
        // On failure the items stay in pendingReadItemIds, since nothing removes them here.
        FlipboardManager.log.info("failed to mark %d items as read", Integer.valueOf(this.items.size()));
        this.fm.markingItemsRead.set(false);
    }
}
