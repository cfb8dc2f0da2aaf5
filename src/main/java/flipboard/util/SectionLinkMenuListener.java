/*
 * On click, closes the popover the menu came from, then builds a new Section from the link and
 * opens it in the given activity through SocialHelper.openSection.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLPopoverWindow;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

/** The "view" entry of a section link's menu: closes the popover (if any) and opens the linked section. */
class SectionLinkMenuListener implements DialogInterface.OnClickListener {
    final FLPopoverWindow popover;
    final FeedSectionLink link;
    final FlipboardActivity activity;

    SectionLinkMenuListener(FLPopoverWindow popover, Section section, FeedSectionLink link, FlipboardActivity activity) {
        this.popover = popover;
        this.link = link;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The menu can be shown without a popover, so a null popover is simply skipped.
        if (popover != null) {
            popover.dismiss();
        }
        SocialHelper.openSection(new Section(link), activity, null);
    }
}
