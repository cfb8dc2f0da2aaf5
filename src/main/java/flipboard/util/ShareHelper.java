/*
 * Both methods send their request through the manager's Flap for the current user. removeItem
 * wraps the caller's observer: on success it also removes the item from the local section, posted
 * to the main thread. On failure the message is passed on untouched and the section stays as it
 * was.
 */
package flipboard.util;

import flipboard.model.FeedItem;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/** Changes to the user's magazines made from an item. */
public class ShareHelper {
    /** Asks the server to show the item as the magazine's cover. */
    public static void promoteToCover(Section section, FeedItem item, Flap.JSONResultObserver observer) {
        FlipboardManager manager = FlipboardManager.instance;
        manager.getFlap().promoteToCover(manager.user, section, item, observer);
    }

    /** Takes the item out of the magazine; once the server agrees, out of the section too. */
    public static void removeItem(final Section section, final FeedItem item, final Flap.JSONResultObserver observer) {
        FlipboardManager manager = FlipboardManager.instance;
        manager.getFlap().removeItem(manager.user, section, item, new Flap.JSONResultObserver() {
            @Override
            public void notifySuccess(flipboard.model.FLObject result) {
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        section.removeItem(item);
                    }
                });
                // Runs right away on the calling thread, so the observer can hear of success
                // before the posted removal from the section has run.
                observer.notifySuccess(result);
            }

            @Override
            public void notifyFailure(String message) {
                observer.notifyFailure(message);
            }
        });
    }
}
