/*
 * Handles the login prompt shown for a like. Accepting runs the service's login and goes on to the
 * Facebook share question, while declining or failing the login unmarks the item.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/** Answers the login prompt of a like: once logged in to the service, the like goes ahead. */
class LikeLoginAdapter extends FLDialogAdapter {
    final FeedItem item;
    final ConfigService service;
    final FlipboardActivity activity;
    final Section section;

    LikeLoginAdapter(FeedItem item, ConfigService service, FlipboardActivity activity, Section section) {
        this.item = item;
        this.service = service;
        this.activity = activity;
        this.section = section;
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        // The login adapter is built here and its positive click is driven at once, so the login
        // starts from this same dialog.
        new ServiceLoginAdapter(activity, service, new SocialHelper$ServiceLoginObserver() {
            @Override
            public void onLoginResult(boolean didLogIn, ConfigService loggedIn) {
                if (didLogIn) {
                    SocialHelper.confirmFacebookShare(service, item, true, activity, section);
                } else {
                    // The item is unmarked as liked, the same as on the negative button.
                    item.setLiked(false);
                }
            }
        }).onPositiveClick(dialog);
    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {
        item.setLiked(false);
    }
}
