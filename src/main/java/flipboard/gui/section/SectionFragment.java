/*
 * Holds ItemHidden, an immutable event that pairs a hidden item with the id of the message giving
 * the reason. Its fields are final and set only in its constructor.
 */
package flipboard.gui.section;

import android.support.v4.app.Fragment;

import flipboard.model.FeedItem;

/** The screen of a section's items. */
public class SectionFragment extends Fragment {
    /** Posted on the user's event bus when an item is taken out of view; messageId says why. */
    public static class ItemHidden {
        public final FeedItem item;
        public final int messageId;

        public ItemHidden(FeedItem item, int messageId) {
            this.item = item;
            this.messageId = messageId;
        }
    }
}
