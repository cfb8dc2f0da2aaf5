/*
 * Callback for a social follow request. After the inherited success handling, it sets the
 * sync_social_follow_on_launch preference to false; a failure leaves the preference as it was.
 */
package flipboard.service;

import flipboard.model.FLObject;

import java.util.List;

class SocialFollowCallback extends FollowUsageCallBack {
    final FlipboardManager fm;

    SocialFollowCallback(FlipboardManager fm, List<String> services, String from) {
        super(services, from, null);
        this.fm = fm;
    }

    @Override
    public final void onSuccess(FLObject result) {
        super.onSuccess(result);
        this.fm.prefs.edit().putBoolean("sync_social_follow_on_launch", false).apply();
    }

    @Override
    public final void onFailure(String message) {
        // Failures are ignored; the sync is retried on the next launch.
    }
}
