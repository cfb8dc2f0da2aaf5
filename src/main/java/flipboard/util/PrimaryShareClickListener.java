/*
 * Holds the section, item and callback captured when the share menu was built. Any click,
 * whichever button, sends the share through the manager's Flap for its current user, and the
 * callback hears the server's answer.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/** The service's own share (a retweet, a share): sent at once, the callback hears the answer. */
class PrimaryShareClickListener implements DialogInterface.OnClickListener {
    final Section section;
    final FeedItem item;
    final ShareOptionsCallback callback;

    PrimaryShareClickListener(Section section, FeedItem item, ShareOptionsCallback callback) {
        this.section = section;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FlipboardManager manager = FlipboardManager.instance;
        manager.getFlap().share(manager.user, section, item, callback);
    }
}
