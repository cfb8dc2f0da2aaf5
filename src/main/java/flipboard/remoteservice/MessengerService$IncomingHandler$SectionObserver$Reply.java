/*
 * Runs on the main thread after a watched section's update ends, and answers the client if it is
 * still registered. END_UPDATE saves the section and sends a success reply; EXCEPTION or RELOGIN
 * sends a failure reply with the message's name as the error.
 */
package flipboard.remoteservice;

import flipboard.service.Section;
import flipboard.service.Section.Message;

class MessengerService$IncomingHandler$SectionObserver$Reply implements Runnable {
    final Message message;
    final MessengerService$IncomingHandler$SectionObserver outer;
    final Section section;

    MessengerService$IncomingHandler$SectionObserver$Reply(MessengerService$IncomingHandler$SectionObserver outer, Message message, Section section) {
        this.outer = outer;
        this.message = message;
        this.section = section;
    }

    @Override
    public void run() {
        // A client that unregistered in the meantime gets no reply, and in that case the section
        // is not saved here either.
        if (this.outer.handler.service.clients.contains(this.outer.messenger)) {
            if (this.message == Message.END_UPDATE) {
                this.section.setRunnable(null);
                this.section.setChanged(true);
                this.section.saveChanges();
                MessengerService.reply(this.outer.handler.service, this.outer.sectionName, true, this.outer.messenger, null);
            } else if (this.message == Message.EXCEPTION || this.message == Message.RELOGIN) {
                MessengerService.reply(this.outer.handler.service, this.outer.sectionName, false, this.outer.messenger, this.message.toString());
            }
        }
    }
}
