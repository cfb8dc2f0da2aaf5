/*
 * Both outcomes post their UI work to the main thread through the manager. Success shows the
 * shared toast through SharedRunnable with a chosen title. Failure also logs the item id, the
 * service id and the server's message.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;

/** Hears the answer to a share on the item's service: success shows the shared toast, failure an error. */
class ShareOptionsCallback implements Flap.JSONResultObserver {
    final FeedItem item;
    final ConfigService service;
    final FlipboardActivity activity;

    ShareOptionsCallback(FeedItem item, ConfigService service, FlipboardActivity activity) {
        this.item = item;
        this.service = service;
        this.activity = activity;
    }

    @Override
    public void notifySuccess(FLObject result) {
        // A non-null pastTenseShareAlertTitle always wins; the primary share button's title is
        // used only when it is null.
        String title = service.pastTenseShareAlertTitle != null ? service.pastTenseShareAlertTitle : service.primaryShareButtonTitle();
        FlipboardManager.instance.postOnMainThread(new SharedRunnable(this, title));
    }

    @Override
    public void notifyFailure(final String message) {
        SocialHelper.log.warning("failed to share %s on %s: %s", item.id, service.id, message);
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The error toast shows the server's message exactly as it was received.
                flipboard.gui.FLToast.showError(activity, message);
            }
        });
    }
}
