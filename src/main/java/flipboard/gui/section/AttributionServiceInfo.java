/*
 * A text view that shows the service behind a feed item, using its section's service when the item
 * names none.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/** Tells which service an item came through. */
public class AttributionServiceInfo extends FLTextView {
    public AttributionServiceInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the item's service, or the section's when the item names none. */
    public void bindAttribution(Section section, FeedItem item) {
        // A non-null item service is shown without section being read; item itself must not be
        // null, and otherwise section and its meta must not be either.
        setText(item.service != null ? item.service : section.meta.service);
    }
}
