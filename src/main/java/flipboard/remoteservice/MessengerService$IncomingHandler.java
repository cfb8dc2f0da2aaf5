/*
 * Dispatches client messages on the main looper by their what code. Register stores the replyTo
 * messenger and its data bundle in the service's client list and map, and unregister drops both. A
 * feed request is parsed, given a timeout, and queued behind the feeds file. Any other code goes
 * to Handler's default handling.
 */
package flipboard.remoteservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import flipboard.service.FlipboardManager;
import flipboard.util.Format;

import java.util.Locale;

/**
 * Takes what outside apps send to the library service: a client registers (with a bundle naming
 * its AppPackageName and LibraryVersion) and unregisters; a feed request names category, locale
 * (a language tag), contentType, token and optionally pageKey (load more). The reply (what 3)
 * carries the request's key, and comes when the section has updated, on an error, or on timeout.
 */
class MessengerService$IncomingHandler extends Handler {
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_GET_FEED = 3;
    static final int TIMEOUT_SECONDS = 30;

    final MessengerService service;

    MessengerService$IncomingHandler(MessengerService service) {
        // Bound to the main looper, so messages are handled on the main thread, the same thread
        // that replies are posted to.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REGISTER_CLIENT:
                service.clients.add(msg.replyTo);
                // Registering again replaces any bundle kept earlier for the same messenger.
                service.clientBundles.put(msg.replyTo, msg.getData());
                break;
            case MSG_UNREGISTER_CLIENT:
                service.clients.remove(msg.replyTo);
                service.clientBundles.remove(msg.replyTo);
                break;
            case MSG_GET_FEED:
                Bundle data = msg.getData();
                String category = data.getString("category");
                Locale locale;
                FLFeedItemContentProvider$ContentType type;
                try {
                    // forLanguageTag throws on a null tag, and valueOf throws on a null or unknown
                    // name. For example, "en-US" with "PHOTOS" passes, but "photos" does not.
                    locale = Locale.forLanguageTag(data.getString("locale"));
                    type = FLFeedItemContentProvider$ContentType.valueOf(data.getString("contentType"));
                } catch (RuntimeException e) {
                    // no locale, or no or an unknown content type
                    MessengerService.reply(service, category, false, msg.replyTo, MessengerService$ErrorMessage.INVALID_ARGUMENTS.toString());
                    break;
                }
                // For example, category "news", locale "en-US" and PHOTOS give "news_US_PHOTOS"; a
                // tag with no region gives "news__PHOTOS".
                String sectionName = Format.format("%s_%s_%s", category, locale.getCountry(), type);
                // The section name serves both as the token the timeout can be found by and as the
                // reply key. The deadline is on the uptimeMillis clock, which postAtTime uses.
                service.timeouts.postAtTime(new MessengerService$IncomingHandler$TimeoutReply(this, msg.replyTo, TIMEOUT_SECONDS, sectionName), sectionName, SystemClock.uptimeMillis() + TIMEOUT_SECONDS * 1000L);
                // Runs the request once the feeds file is ready (at once if it is)
                FlipboardManager.instance.watchRemoteFile("externalLibraryFeeds.json", new MessengerService$IncomingHandler$FeedsFileObserver(this, msg.replyTo, data, category, locale, type, sectionName));
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
