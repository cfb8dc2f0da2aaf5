/*
 * A single low-priority thread turns queued usage events into on-disk batches and uploads them.
 * Producers call enqueue and requestUpload, which wake the thread through the manager's monitor;
 * the queue and flush flags are guarded by that monitor. File state (current writer, buffered
 * count, pending index) is guarded by this thread object's lock. Events go into a per-user current
 * file, which is rotated into numbered pending files. A flush uploads pending files in index
 * order. Each batch is a URL-encoded "json=" form body: header, comma-separated events, footer.
 */
package flipboard.io;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.UUID;

/** Uploads usage events in a single dedicated thread. */
public final class UsageManagerV1$Uploader extends Thread {
    /**
     * Owner of all shared file, size and index state, and the monitor used for queue signalling.
     */
    final UsageManagerV1 manager;

    /**
     * FIFO queue linked through each event's next field; both ends are null when the queue is
     * empty.
     */
    UsageEventV1 queueHead, queueTail;
    /**
     * flushRequested wakes the loop without any event; forceUpload skips the busy and metered
     * checks for one flush pass.
     */
    boolean flushRequested, forceUpload;

    UsageManagerV1$Uploader(UsageManagerV1 manager) {
        super("usage uploader");
        this.manager = manager;
    }

    /** Put an event on the upload queue. */
    final void enqueue(UsageEventV1 e) {
        // The compose key is released when the event is queued, before it is written to disk.
        if (e.composeKey != null) {
            manager.releaseComposeKey(e.composeKey);
        }

        synchronized (manager) {
            if (queueTail == null) {
                queueTail = queueHead = e;
            } else {
                queueTail.next = e;
                queueTail = e;
            }
            // notifyAll wakes both the run loop and any awaitDrained callers.
            manager.notifyAll();
        }
    }

    /**
     * Blocks until the run loop has taken every queued event; an interrupt ends the wait early
     * without any signal. It can return while the last event is still being written.
     */
    final void awaitDrained() {
        synchronized (manager) {
            try {
                while (queueHead != null) {
                    manager.wait();
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Request that the uploader thread send any pending usage data to the server on its next pass.
     *
     * @param force Upload even if the network is busy or metered.
     */
    final void requestUpload(boolean force) {
        synchronized (manager) {
            // An index of zero means no file has been rotated since the last full flush, so there
            // is nothing to upload.
            if (manager.pendingFileIndex <= 0) {
                return;
            }

            // Without force, a flush is requested only when the device is on Wi-Fi.
            flushRequested = force || NetworkManager.instance.isWifi();
            forceUpload = force;
            manager.notify();
        }
    }

    /** Close the currently buffered events to start a new file. */
    final synchronized void rotateFile() {
        // If nothing has been written since the last rotation, there is no batch to close.
        if (manager.bufferedEventCount > 0) {
            try {
                if (manager.currentWriter == null) {
                    // Reopen current file.
                    manager.currentWriter = new RandomAccessFile(manager.currentFile, "rw");
                    // Seeks to the end so the footer is appended.
                    manager.currentWriter.seek(manager.currentWriter.length());
                }
                writeFooter(manager.currentWriter);
                manager.currentWriter.close();
                manager.currentWriter = null;
                // pendingBytes tracks the total size of rotated files, which the trimming step
                // uses.
                manager.pendingBytes += manager.currentFile.length();
                // Post-increment: the file takes the current index and the counter moves past it;
                // for example, index 3 produces pending-3.json and the counter becomes 4.
                File rotatedFile = new File(manager.usageDir, Format.format("pending-%d.json", manager.pendingFileIndex++));
                manager.currentFile.renameTo(rotatedFile);
                manager.bufferedEventCount = 0;
            } catch (IOException e) {
                Log.defaultLog.error(e);
            }
        }
    }

    /** Delete the oldest pending files once they exceed the size limit. */
    private synchronized void trimPendingFiles() {
        // Above 5 MiB, the oldest (lowest index) files are deleted until the total is at most 3840
        // KiB. The lower target leaves headroom before trimming is needed again.
        if (manager.pendingBytes > 5 * 1024 * 1024) {
            long startPendingBytes = manager.pendingBytes;
            for (int i = 0; i <= manager.pendingFileIndex; i++) {
                if (manager.pendingBytes <= 3840 * 1024) {
                    break;
                }

                File file = new File(manager.usageDir, Format.format("pending-%d.json", i));
                if (file.exists()) {
                    UsageManagerV1.log.debug("trimming: %s", file);

                    manager.pendingBytes -= file.length();
                    file.delete();
                }
            }
            UsageManagerV1.log.debug("trimmed %,d bytes", startPendingBytes - manager.pendingBytes);
        }
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        NetworkManager nm = NetworkManager.instance;
        for (;;) {
            try {
                UsageEventV1 next = null;
                boolean uploadQueuedFiles = false;
                // Checked without a lock before waiting for work.
                if (manager.pendingBytes > 5 * 1024 * 1024) {
                    manager.uploader.trimPendingFiles();
                }
                synchronized (manager) {
                    // Notify anybody waiting for queue to be drained.
                    manager.notifyAll();

                    // Wait for next event or upload request.
                    while (queueHead == null && !flushRequested) {
                        manager.wait();
                    }

                    // Queued events take priority; flushRequested stays set until the queue is
                    // empty.
                    if (queueHead != null) {
                        next = queueHead;
                        queueHead = queueHead.next;
                        if (queueHead == null) {
                            queueTail = null;
                        }
                    } else if (flushRequested) {
                        // Upload queued files.
                        uploadQueuedFiles = true;
                        flushRequested = false;
                    }
                }

                if (next != null) {
                    synchronized (this) {
                        // A change of user closes the previous user's batch and switches to that
                        // user's own current file.
                        if (!next.userId.equals(manager.currentUserId)) {
                            rotateFile();
                            manager.currentUserId = next.userId;
                            manager.currentFile = new File(manager.usageDir, "current-" + manager.currentUserId + ".json");
                        }
                        if (manager.currentWriter == null) {
                            // Reopen current file.
                            manager.currentWriter = new RandomAccessFile(manager.currentFile, "rw");
                            manager.currentWriter.seek(manager.currentWriter.length());
                        }
                        RandomAccessFile w = manager.currentWriter;
                        // The first event of a batch writes the header; later events are separated
                        // by commas.
                        if (manager.bufferedEventCount == 0) {
                            writeHeader(w, next.userId);
                        } else {
                            w.write(',');
                        }
                        manager.bufferedEventCount++;
                        writeEscaped(w, next.toJsonBytes());
                        // A batch is rotated once it holds more than 100 events, that is at 101.
                        if (manager.bufferedEventCount > 100) {
                            rotateFile();
                        }
                    }
                }

                if (uploadQueuedFiles) {
                    // Walks indexes from 0. Reaching pendingFileIndex means every rotated file was
                    // handled, so the index resets to 0 and the next rotation reuses pending-0. A
                    // break caused by being offline, busy, metered or a failed upload leaves the
                    // remaining files and the index in place for a later flush.
                    for (int i = 0; i <= manager.pendingFileIndex; i++) {
                        synchronized (this) {
                            if (i == manager.pendingFileIndex) {
                                // Looks like the next file hasn't been rotated yet.
                                manager.pendingFileIndex = 0;
                                break;
                            }
                        }
                        File file = new File(manager.usageDir, Format.format("pending-%d.json", i));
                        if (file.exists()) {
                            if (!nm.isOnline() || (nm.activeRequests.get() != 0 && !forceUpload) || (!forceUpload && nm.isMetered())) {
                                break;
                            }
                            try {
                                uploadFile(file);
                                // Size and file are removed only after a successful upload.
                                manager.pendingBytes -= file.length();
                                file.delete();
                                manager.lastUploadTime = System.currentTimeMillis();
                                // The last upload time is persisted in preferences.
                                manager.prefs.edit().putLong("uploadTime", manager.lastUploadTime).apply();
                            } catch (IOException e) {
                                // Upload later.
                                UsageManagerV1.log.debug("usage: upload failed: %s", file);
                                break;
                            }
                        }
                    }
                    // force applies to a single flush pass only, unless another was asked for
                    // meanwhile.
                    synchronized (manager) {
                        if (!flushRequested) {
                            forceUpload = false;
                        }
                    }
                }

                // Notify anybody waiting for queue to be drained.
                synchronized (manager) {
                    manager.notifyAll();
                }
            } catch (InterruptedException e) {
                return;
            } catch (Throwable e) {
                UsageManagerV1.log.error(e);
            }
        }
    }

    /** Upload a file of usage events to the server. */
    final void uploadFile(File file) throws IOException {
        String uploadUrl;
        // A local monitor receives the raw body at a configurable base URL, with user and device
        // details in the query; otherwise the standard usage endpoint is used.
        boolean isLocal = UsageManagerV1.usesRedirectMonitor();
        if (isLocal) {
            Flap flap = FlipboardManager.instance;
            StringBuilder sb = new StringBuilder(128);
            sb.append(flap.prefs.getString("usage_redirect_monitor_baseurl", "http://usage-monitor.example:8080"));
            sb.append("/usagemonitor");
            User user = flap.user;
            sb.append(Format.format("?userid=%s&deviceid=%s&device=%s",
                    String.valueOf(user == null ? 0 : user.uid), flap.deviceId, HttpUtil.urlEncode(flap.getDeviceInfo())));
            uploadUrl = flap.resolveUrl(sb);
        } else {
            uploadUrl = FlipboardManager.instance.buildUrl("/v1/usage/up", null);
        }

        if (UsageManagerV1.log.debugEnabled) {
            UsageManagerV1.logFileEvent("upload", file);
        }
        if (FlipboardManager.instance.debugBuild) {
            manager.recordUpload(file);
        }

        String redirectHost = UsageManagerV1.getRedirectHost();
        if (redirectHost != null && !isLocal) {
            int firstSlash = uploadUrl.indexOf("://");
            int firstHostSlash = uploadUrl.indexOf('/', firstSlash + "://".length());
            uploadUrl = uploadUrl.substring(0, firstSlash + "://".length()) + redirectHost + uploadUrl.substring(firstHostSlash);
        }

        // The whole file is read into memory, with its length cast to int.
        byte[] postBytes = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        try {
            for (int len = 0; len < postBytes.length; len += fis.read(postBytes, len, postBytes.length - len)) ;
        } finally {
            fis.close();
        }

        if (!isLocal) {
            // if this isn't a redirect monitor, compress the data.
            postBytes = JavaUtil.deflate(postBytes);
        }

        Response rsp = NetworkManager.instance.execute(NetworkManager.instance.newRequestBuilder()
                .url(uploadUrl)
                .method("POST", RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), postBytes))
                .header("Content-Encoding", isLocal ? "identity" : "deflate")
                .build(), false);
        // A non-200 response closes the body and throws, so callers keep the file or re-queue the
        // event.
        if (rsp.code() != HttpURLConnection.HTTP_OK) {
            rsp.body().close();
            throw new IOException("unexpected response: " + rsp.code() + ", " + uploadUrl);
        }
        // The response body is read to the end and discarded; success means only a 200 status.
        InputStream in = NetworkManager.instance.openBody(rsp);
        try {
            while (in.read() >= 0) {
            }
        } finally {
            in.close();
        }
    }

    /** Write URL encoded bytes. */
    static void writeEscaped(RandomAccessFile w, byte[] bytes) throws IOException {
        // Escape '%', '&' and all bytes outside 0x20..0x7E.
        int n = 0;
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (b == '%' || b == '&' || (b < 0x20 || b >= 0x7F)) {
                if (n < i) {
                    w.write(bytes, n, i - n);
                }
                w.write('%');
                w.write("0123456789abcdef".charAt(b >> 4 & 0xF));
                w.write("0123456789abcdef".charAt(b & 0xF));
                n = i + 1;
            }
        }
        if (n < bytes.length) {
            w.write(bytes, n, bytes.length - n);
        }
    }

    /**
     * Opens the "json=" form value and the usageData array. The same instant is used for beginTime
     * and createTime. The timestamp formatter is shared, so its use is synchronized.
     */
    final void writeHeader(RandomAccessFile w, String userId) throws IOException {
        long now = System.currentTimeMillis();
        String timestamp;
        synchronized (UsageManagerV1.timestampFormat) {
            timestamp = UsageManagerV1.timestampFormat.format(new Date());
        }
        ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream(10240);
        UTF8StreamWriter hw = new UTF8StreamWriter(headerBuffer);
        hw.write("json={\"userId\":%s,", userId);
        hw.write("\"deviceId\":\"%s\",", manager.deviceId);
        hw.write("\"messageId\":\"%s\",", UUID.randomUUID().toString());
        hw.write("\"beginTime\":%d.%03d,", now / 1000, now % 1000);
        hw.write("\"createTime\":%d.%03d,", now / 1000, now % 1000);
        hw.write("\"timestamp\":\"%s\",", timestamp);
        hw.write("\"utcOffset\":%d,", manager.utcOffset);
        hw.write("\"locale\":\"%s\",", manager.locale);
        hw.write("\"version\":\"%s\",", manager.appVersion);
        hw.write("\"usageData\":[");
        writeEscaped(w, headerBuffer.toByteArray());
    }

    /**
     * Closes the usageData array, adds endTime and closes the object; it must follow a header in
     * the same file.
     */
    static void writeFooter(RandomAccessFile w) throws IOException {
        long now = System.currentTimeMillis();
        ByteArrayOutputStream footerBuffer = new ByteArrayOutputStream(1024);
        UTF8StreamWriter hw = new UTF8StreamWriter(footerBuffer);
        hw.write("],\"endTime\":%d.%03d}", now / 1000, now % 1000);
        writeEscaped(w, footerBuffer.toByteArray());
    }
}
