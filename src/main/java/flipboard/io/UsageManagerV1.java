/*
 * Sets up the on-disk queue of usage events and the thread that empties it. The constructor works
 * out the next pending file number and the pending byte total from the files already there. It
 * then closes any current file left behind and renames it to the next pending name. Finally it
 * starts UsageManagerV1$Uploader, which gets a reference to this object. The uploader's monitor
 * guards the shared file state; clearCachedEvents holds it for its whole run.
 */
package flipboard.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps usage events in files under usageDir until they are uploaded: current-USER.json takes
 * new events, and full or finished files become pending-N.json.
 */
public class UsageManagerV1 {
    public static UsageManagerV1 instance;
    static final Log log = Log.getLog("usage");
    /**
     * Times carry milliseconds and a numeric zone such as +0100, with US digits whatever the
     * device locale.
     */
    static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    /**
     * Made fresh for each instance, so each new manager has a new session id.
     */
    public final String sessionId = UUID.randomUUID().toString();
    final UsageManagerV1$Uploader uploader;
    /**
     * A single thread runs its tasks one at a time, in the order they are submitted.
     */
    final Executor executor = Executors.newSingleThreadExecutor(NetworkManager.daemonThreads("usage"));
    final File usageDir;
    final SharedPreferences prefs;
    final String deviceId;
    final int utcOffset;
    final String locale;
    final String appVersion;
    String currentUserId;
    File currentFile;
    /**
     * currentWriter is the open handle on currentFile; clearCachedEvents uses bufferedEventCount
     * as that file's event count.
     */
    RandomAccessFile currentWriter;
    int bufferedEventCount;
    int pendingFileIndex;
    long pendingBytes;
    long lastUploadTime;

    public UsageManagerV1(Context context, FlipboardManager fm) {
        usageDir = new File(context.getFilesDir(), "usage");
        usageDir.mkdirs();
        prefs = fm.prefs;
        deviceId = fm.deviceId;
        appVersion = fm.appVersion;
        // The zone offset in minutes, taken once at construction: an offset of 3,600,000 ms gives
        // 60.
        utcOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        locale = Locale.getDefault().toString();
        lastUploadTime = prefs.getLong("uploadTime", 0);
        File[] files = usageDir.listFiles();
        for (File file : files) {
            if (file.getName().startsWith("pending-")) {
                // Every non-digit is stripped, so pending-12.json gives 12.
                int index = Integer.parseInt(file.getName().replaceAll("\\D", ""));
                // The next index is one past the largest seen: pending-0 and pending-4 give 5, and
                // the gap is left as it is.
                pendingFileIndex = Math.max(pendingFileIndex, index + 1);
                pendingBytes += file.length();
            }
        }
        // A current file left by an earlier run is closed and queued like a full one.
        for (File file : files) {
            if (file.getName().startsWith("current-")) {
                try (RandomAccessFile w = new RandomAccessFile(file, "rw")) {
                    // Seeks to the end, so the footer goes after the events already written.
                    w.seek(w.length());
                    UsageManagerV1$Uploader.writeFooter(w);
                } catch (IOException e) {
                    log.error(e);
                }
                // Counted before the rename, while the file still has its old name.
                pendingBytes += file.length();
                file.renameTo(new File(usageDir, "pending-" + pendingFileIndex++ + ".json"));
            }
        }
        uploader = new UsageManagerV1$Uploader(this);
        // Background work never keeps the process alive on its own.
        uploader.setDaemon(true);
        uploader.start();
    }

    /** Closes the current file and asks the uploader to send what is pending. */
    public void upload(boolean force) {
        // Rotation comes first, so the current file's events are part of what is then sent.
        uploader.rotateFile();
        uploader.requestUpload(force);
    }

    /** Deletes the events not uploaded yet; returns how many events it removed. */
    public int clearCachedEvents() {
        int removed = 0;
        // Holds the uploader's monitor the whole time, so code synchronized on the uploader cannot
        // run between the close and the deletes.
        synchronized (uploader) {
            try {
                if (currentWriter != null) {
                    currentWriter.close();
                    // Set to null so later code sees no open current file.
                    currentWriter = null;
                }
            } catch (IOException e) {
                log.error(e);
            }
            for (File file : usageDir.listFiles()) {
                // The current file has no footer yet, so its count is taken from
                // bufferedEventCount instead of being parsed.
                int events = file.equals(currentFile) ? bufferedEventCount : countEvents(file);
                if (file.delete()) {
                    // Only files that were actually deleted add to the total.
                    removed += events;
                }
            }
            bufferedEventCount = 0;
            pendingFileIndex = 0;
            pendingBytes = 0;
        }
        return removed;
    }

    /** The events of a closed file, whose form value is the escaped JSON of one upload; 0 for a file cut short. */
    static int countEvents(File file) {
        // The whole file is read at once, so its length must fit in an int.
        byte[] bytes = new byte[(int) file.length()];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.readFully(bytes);
            // The five characters of "json=" are cut off first, and the rest is percent-decoded
            // before it is parsed.
            String json = Uri.decode(new String(bytes, StandardCharsets.UTF_8).substring("json=".length()));
            // Bad JSON, a missing usageData list or a short read all end in the catch below and
            // count as 0.
            return JsonSerializationWrapper.fromJson(json, FLObject.class).getList("usageData").size();
        } catch (IOException | RuntimeException e) {
            log.error(e);
            return 0;
        }
    }

    static boolean usesRedirectMonitor() {
        return FlipboardManager.instance.prefs.getBoolean("usage_redirect_monitor", false);
    }

    static String getRedirectHost() {
        return FlipboardManager.instance.prefs.getString("usage_redirect_host", null);
    }

    static void logFileEvent(String action, File file) {
        // The %,d pattern groups the byte count with commas, as in 12,345.
        log.debug("usage %s: %s (%,d bytes)", action, file.getName(), file.length());
    }

    /** Notes an upload in debug builds' log. */
    void recordUpload(File file) {
        log.info("uploading %s (%,d bytes)", file.getName(), file.length());
    }

    /** Lets go of a key an event held until it was queued or uploaded. */
    synchronized void releaseComposeKey(String key) {
        log.debug("released %s", key);
        // Wakes every thread waiting on this object's monitor.
        notifyAll();
    }
}
