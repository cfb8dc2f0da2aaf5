/*
 * Reuses ServiceLoginAdapter for the login itself, passing it the same dialog. The share buttons
 * for the section and item are shown again only when the login succeeded; a failed or cancelled
 * login ends without any further UI. The negative button is handled by FLDialogAdapter.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/** Answers the login prompt of a share: once logged in to the service, its share buttons are offered. */
class ShareLoginAdapter extends FLDialogAdapter {
    final FlipboardActivity activity;
    final ConfigService service;
    final Section section;
    final FeedItem item;

    ShareLoginAdapter(FlipboardActivity activity, ConfigService service, Section section, FeedItem item) {
        this.activity = activity;
        this.service = service;
        this.section = section;
        this.item = item;
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        new ServiceLoginAdapter(activity, service, new SocialHelper$ServiceLoginObserver() {
            @Override
            public void onLoginResult(boolean didLogIn, ConfigService loggedIn) {
                // didLogIn is false for any result other than RESULT_OK, as decided by
                // ServiceLoginAdapter.
                if (didLogIn) {
                    SocialHelper.showShareButtons(activity, section, item);
                }
            }
        }).onPositiveClick(dialog);
    }
}
