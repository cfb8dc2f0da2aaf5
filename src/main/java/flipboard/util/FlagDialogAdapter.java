/*
 * Handles the positive button of a flag-confirmation dialog. It hides the item for the current
 * user and posts an ItemHidden event so the item leaves the view. It then sends a flag with the
 * reason "inappropriate" through Flap, passing a FlagConfirmAdapter built around this adapter.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.service.User;

final class FlagDialogAdapter extends FLDialogAdapter {
    final FeedItem item;
    final Section section;

    FlagDialogAdapter(FeedItem item, Section section) {
        this.item = item;
        this.section = section;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        User user = SocialHelper.manager.user;
        // Local hiding comes before the request, so the item goes away without waiting for the
        // server.
        SocialHelper.manager.user.hideItem(item);
        SocialHelper.manager.user.eventBus.post(new SectionFragment.ItemHidden(item, R.string.item_hidden_message));
        SocialHelper.manager.getFlap().flagItem(user, section, item, null, "inappropriate", new FlagConfirmAdapter(this));
    }
}
