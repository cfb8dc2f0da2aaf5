/*
 * Holds the item, activity and section so that a click hands them to SocialHelper.openCompose. The
 * button index passed to onClick is ignored.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/** The service's share with a comment: opens the compose screen for the item. */
class SecondaryShareClickListener implements DialogInterface.OnClickListener {
    final FeedItem item;
    final FlipboardActivity activity;
    final Section section;

    SecondaryShareClickListener(FeedItem item, FlipboardActivity activity, Section section) {
        this.item = item;
        this.activity = activity;
        this.section = section;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SocialHelper.openCompose(item, activity, section);
    }
}
