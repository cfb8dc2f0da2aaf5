/*
 * Holds a pending like or unlike while the Facebook sharing question is shown. Either button
 * stores the answer and then hands the held state to SocialHelper.performLikeUnlike.
 */
package flipboard.util;

import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/** Answers whether likes are shared on Facebook too: the answer is kept, then the like or unlike goes ahead. */
class ImplicitFacebookAdapter extends FLDialogAdapter {
    final SharedPreferences prefs;
    final ConfigService service;
    final FeedItem item;
    /**
     * True for a like and false for an unlike; it is passed through unchanged.
     */
    final boolean liking;
    final FlipboardActivity activity;
    final Section section;

    ImplicitFacebookAdapter(SharedPreferences prefs, ConfigService service, FeedItem item, boolean liking, FlipboardActivity activity, Section section) {
        this.prefs = prefs;
        this.service = service;
        this.item = item;
        this.liking = liking;
        this.activity = activity;
        this.section = section;
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        answer(true);
    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {
        answer(false);
    }

    private void answer(boolean share) {
        // The answer is stored first so it is already in the preferences when the like runs. apply
        // writes to disk later but updates the in-memory values at once.
        prefs.edit().putBoolean("implicit_share_facebook", share).apply();
        SocialHelper.performLikeUnlike(service, item, liking, activity, section);
    }
}
