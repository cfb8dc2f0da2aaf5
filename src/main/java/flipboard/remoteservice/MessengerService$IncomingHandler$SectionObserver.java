/*
 * Created for each client request by FeedsFileObserver and added to the section before the fetch;
 * its messenger and sectionName are passed on to the Reply.
 */
package flipboard.remoteservice;

import android.os.Messenger;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Observer;

/**
 * Watches the section fetched for a client. When its update ends, it stops watching and posts its
 * Reply to the main thread.
 */
class MessengerService$IncomingHandler$SectionObserver implements Observer<Section, Section.Message, Object> {
    final MessengerService$IncomingHandler handler;
    final Messenger messenger;
    final String sectionName;

    MessengerService$IncomingHandler$SectionObserver(MessengerService$IncomingHandler handler, Messenger messenger, String sectionName) {
        this.handler = handler;
        this.messenger = messenger;
        this.sectionName = sectionName;
    }

    @Override
    public void notify(Section section, Section.Message message, Object argument) {
        // Any other message is ignored, and the observer keeps watching.
        if (message == Section.Message.END_UPDATE || message == Section.Message.EXCEPTION || message == Section.Message.RELOGIN) {
            // Removed before replying, so a later update of the same section does not answer this
            // client a second time.
            section.removeObserver(this);
            FlipboardManager.instance.postOnMainThread(new MessengerService$IncomingHandler$SectionObserver$Reply(this, message, section));
        }
    }
}
