/*
 * A lazily created singleton tied to the current FlipboardManager. It reads and writes the
 * interval in that manager's prefs under "widget_update_interval".
 */
package flipboard.widget;

import flipboard.service.FlipboardManager;

/** Keeps how often the app's home-screen widgets update. */
public class FlipboardWidgetManager {
    private static FlipboardWidgetManager instance;

    private final FlipboardManager flipboardManager;
    private long updateInterval;

    FlipboardWidgetManager(FlipboardManager flipboardManager) {
        this.flipboardManager = flipboardManager;
        // When nothing has been saved, the interval defaults to 60 * 60 * 1000 = 3,600,000 ms,
        // which is one hour.
        updateInterval = flipboardManager.prefs.getLong("widget_update_interval", 60 * 60 * 1000);
    }

    /** The widget manager of the running app. */
    public static synchronized FlipboardWidgetManager getInstance() {
        // Rebuilt whenever FlipboardManager.instance has been replaced, so the interval is read
        // again from the new manager's prefs; an interval set without save is lost at that point.
        if (instance == null || instance.flipboardManager != FlipboardManager.instance) {
            instance = new FlipboardWidgetManager(FlipboardManager.instance);
        }
        return instance;
    }

    /** Milliseconds between updates; 0 for none. */
    public long getUpdateInterval() {
        return updateInterval;
    }

    /** With save, the interval is kept in the settings for the app's later runs too. */
    public void setUpdateInterval(long interval, boolean save) {
        updateInterval = interval;
        if (save) {
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            flipboardManager.prefs.edit().putLong("widget_update_interval", interval).apply();
        }
    }
}
