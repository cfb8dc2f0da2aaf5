/*
 * Timer task that hands each timer firing to the manager's runScheduledTask.
 */
package flipboard.service;

import java.util.TimerTask;

class FlipboardManagerTimerTask extends TimerTask {
    final FlipboardManager fm;

    FlipboardManagerTimerTask(FlipboardManager fm) {
        this.fm = fm;
    }

    @Override
    public void run() {
        this.fm.runScheduledTask();
    }
}
