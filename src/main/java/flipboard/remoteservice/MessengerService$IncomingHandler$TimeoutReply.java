/*
 * Posted by MessengerService$IncomingHandler on service.timeouts, with the request's section name
 * as token, to fire TIMEOUT_SECONDS after the request. Its requestKey is that section name, which
 * goes back as the reply's key.
 */
package flipboard.remoteservice;

import android.os.Messenger;

/**
 * Replies with a timeout error if the client is still registered.
 */
class MessengerService$IncomingHandler$TimeoutReply implements Runnable {
    final Messenger replyTo;
    final MessengerService$IncomingHandler handler;
    final int timeoutSeconds;
    final String requestKey;

    MessengerService$IncomingHandler$TimeoutReply(MessengerService$IncomingHandler incomingHandler, Messenger replyTo, int timeoutSeconds, String requestKey) {
        this.handler = incomingHandler;
        this.replyTo = replyTo;
        this.timeoutSeconds = timeoutSeconds;
        this.requestKey = requestKey;
    }

    @Override
    public void run() {
        // This check keeps a reply from going to a client that has unregistered.
        if (this.handler.service.clients.contains(this.replyTo)) {
            MessengerService.log.logMessage("Timeout of %d seconds has occured while fetching items for library, replying error", this.timeoutSeconds);
            MessengerService.reply(this.handler.service, this.requestKey, false, this.replyTo, MessengerService$ErrorMessage.TIMEOUT.toString());
        }
    }
}
