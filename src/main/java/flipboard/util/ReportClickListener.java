/*
 * Handles a menu choice to report an item's author by opening a confirmation dialog. Nothing
 * happens until that dialog's positive button is pressed. Then an anonymous adapter hides the
 * item, posts an ItemHidden event, sends a flag with the reason "reportUser" and mutes the item's
 * author. The activity, section and item given at construction are the only state it uses.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.UserState;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.Collections;

final class ReportClickListener implements DialogInterface.OnClickListener {
    final FragmentActivity activity;
    final Section section;
    final FeedItem item;

    ReportClickListener(FragmentActivity activity, Section section, FeedItem item) {
        this.activity = activity;
        this.section = section;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FLAlertDialogFragment fragment = new FLAlertDialogFragment();
        fragment.setTitleId(R.string.report_user_title);
        fragment.message = activity.getResources().getString(R.string.report_user_message);
        fragment.setNegativeButtonId(R.string.cancel);
        fragment.setPositiveButtonId(R.string.report_user);
        fragment.listener = new FLDialogAdapter() {
            @Override
            public final void onPositiveClick(DialogFragment dialog) {
                final FlipboardManager manager = FlipboardManager.instance;
                final User user = manager.user;

                // Hiding and the event come before the network request, so the item disappears at
                // once whatever the server replies.
                manager.user.hideItem(item);
                manager.user.eventBus.post(new SectionFragment.ItemHidden(item, R.string.item_hidden_message));

                manager.getFlap().flagItem(user, section, item, null, "reportUser", new Flap.JSONResultObserver() {
                    @Override
                    public void notifySuccess(FLObject result) {
                        // nothing to do on success
                    }

                    @Override
                    public void notifyFailure(String errorMsg) {
                        // A failed flag is only logged; nothing here undoes the hiding, and the
                        // mute below runs without checking the flag's result.
                        Log.defaultLog.warning("failed to flag %s ", item.id);
                    }
                });

                // The mute is built from the item's author username, display name and service,
                // passed as a one-element list, with null as the second argument.
                UserState.MutedAuthor mutedAuthor = new UserState.MutedAuthor();
                mutedAuthor.authorUsername = item.authorUsername;
                mutedAuthor.authorDisplayName = item.authorDisplayName;
                mutedAuthor.serviceName = item.service;
                user.muteAuthors(Collections.singletonList(mutedAuthor), null);
            }
        };
        fragment.show(activity, "");
    }
}
