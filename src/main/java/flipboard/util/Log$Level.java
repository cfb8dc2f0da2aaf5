/*
 * Four levels, each holding the android.util.Log priority that Log.write passes to println.
 */
package flipboard.util;

/** The levels of Log, with the android.util.Log priority of each. */
public enum Log$Level {
    DEBUG(android.util.Log.DEBUG), INFO(android.util.Log.INFO), WARN(android.util.Log.WARN), ERROR(android.util.Log.ERROR);

    final int priority;

    Log$Level(int priority) {
        this.priority = priority;
    }
}
