package flipboard.remoteservice;

import flipboard.service.Section;
import flipboard.service.Section.Message;

class MessengerService$IncomingHandler$3$1 implements Runnable {
    final Message message;
    final MessengerService$IncomingHandler$3 outer;
    final Section section;

    MessengerService$IncomingHandler$3$1(MessengerService$IncomingHandler$3 outer, Message message, Section section) {
        this.outer = outer;
        this.message = message;
        this.section = section;
    }

    @Override
    public void run() {
        if (this.outer.handler.service.clients.contains(this.outer.messenger)) {
            if (this.message == Message.END_UPDATE) {
                this.section.setRunnable((Runnable) null);
                this.section.setChanged(true);
                this.section.saveChanges();
                MessengerService.reply(this.outer.handler.service, this.outer.sectionName, true, this.outer.messenger, null);
            } else if (this.message == Message.EXCEPTION || this.message == Message.RELOGIN) {
                MessengerService.reply(this.outer.handler.service, this.outer.sectionName, false, this.outer.messenger, this.message.toString());
            }
        }
    }
}
