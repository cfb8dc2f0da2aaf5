/*
 * Keeps one Log per name in a sorted map. getLog creates each log on first request and sets its
 * debug flag from the stored preferences, if followSettings has supplied any. After that, the
 * settings listener resets every log's flag whenever any preference changes. Every level goes
 * through write, which formats only when arguments are given and appends the stack trace of a
 * trailing Throwable; only debug is gated by debugEnabled.
 */
package flipboard.util;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A named log that writes through android.util.Log. Logs are kept by name, so the settings screen
 * can list them.
 */
public class Log {
    /**
     * A TreeMap, so getLogNames returns names in alphabetical order; every read and write of it is
     * synchronized on the map itself.
     */
    private static final Map<String, Log> logs = new TreeMap<>();
    /**
     * Must stay declared after logs, because static fields initialise in order and getLog needs
     * the map. Since settings is still null at that point, this log's debug flag starts false.
     */
    public static final Log defaultLog = getLog("flipboard");
    /** The settings the logs follow, "log_<name>" (Configure Logs); null until the manager gives them. */
    private static volatile SharedPreferences settings;
    /**
     * Held in a static field because SharedPreferences keeps its listeners only weakly. A change
     * to any key, not just a log key, resets the flags of all logs.
     */
    private static final SharedPreferences.OnSharedPreferenceChangeListener settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            followSettings(prefs);
        }
    };

    public final String name;
    public boolean debugEnabled;

    private Log(String name) {
        this.name = name;
    }

    public static Log getLog(String name) {
        synchronized (logs) {
            Log log = logs.get(name);
            if (log == null) {
                log = new Log(name);
                // With no settings yet, debug starts off; it is set from the preferences once
                // followSettings runs.
                log.debugEnabled = settings != null && settings.getBoolean("log_" + name, false);
                logs.put(name, log);
            }
            return log;
        }
    }

    /** Has every log, and each made later, follow its setting in prefs, now and when it changes. */
    public static void followSettings(SharedPreferences prefs) {
        // Registers the listener only once per preferences object. Calling again with the same
        // prefs, as the listener itself does, just resets the flags.
        if (settings != prefs) {
            settings = prefs;
            prefs.registerOnSharedPreferenceChangeListener(settingsListener);
        }
        synchronized (logs) {
            for (Log log : logs.values()) {
                log.debugEnabled = prefs.getBoolean("log_" + log.name, false);
            }
        }
    }

    public static List<String> getLogNames() {
        synchronized (logs) {
            return new ArrayList<>(logs.keySet());
        }
    }

    public static void logWithLevel(Log$Level level, String format, Object... args) {
        defaultLog.write(level, format, args);
    }

    private void write(Log$Level level, String format, Object... args) {
        // With no arguments the format text is written unchanged and Format.format is never
        // called.
        String message = args.length == 0 ? format : Format.format(format, args);
        // A Throwable in the last position is still handed to Format.format as an argument, and it
        // also supplies the stack trace appended after a newline.
        Throwable t = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        android.util.Log.println(level.priority, name, t == null ? message : message + "\n" + android.util.Log.getStackTraceString(t));
    }

    /**
     * Only this level checks debugEnabled; info, warning and error lines are always written.
     */
    public void debug(String format, Object... args) {
        if (debugEnabled) {
            write(Log$Level.DEBUG, format, args);
        }
    }

    public void info(String format, Object... args) {
        write(Log$Level.INFO, format, args);
    }

    public void logMessage(String format, Object... args) {
        info(format, args);
    }

    public void warning(String format, Object... args) {
        write(Log$Level.WARN, format, args);
    }

    public void errorf(String format, Object... args) {
        write(Log$Level.ERROR, format, args);
    }

    public void error(Throwable t) {
        // Passes t twice: its string is the argument for %s, and as the last argument it adds the
        // stack trace. For example, an IOException with message "x" gives the argument
        // "java.io.IOException: x", followed by its trace.
        write(Log$Level.ERROR, "%s", String.valueOf(t), t);
    }

    public void logException(Throwable t) {
        error(t);
    }
}
