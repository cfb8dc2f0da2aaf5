/*
 * Owns the content cache folder and the fetches that fill it. download names the target file after
 * the URL, or randomly, and returns a Download at once. It either finishes that Download from a
 * file already there, or has NetworkManager's executor run downloadTo and then finish it Ready or
 * Failed. downloadTo streams the response into a scratch file in the same folder and renames it
 * into place. The constructor and clearCache keep contentCount and contentSize in step with the
 * sections database.
 */
package flipboard.io;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.okhttp.Response;

import flipboard.service.DatabaseHandler;
import flipboard.service.FlipboardManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Fetches and keeps the app's content (images and other files) in its cache folder. */
public class DownloadManager {
    public static DownloadManager instance;

    public final File cacheDir;
    /** Bytes and number of the sections whose content the app keeps (the sections database). */
    public volatile long contentSize;
    public volatile int contentCount;

    public DownloadManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "content");
        cacheDir.mkdirs();
        // The counts are filled through accessDatabase, so they stay 0 until this handler has run.
        FlipboardManager.instance.accessDatabase("sections", new DatabaseHandler() {
            @Override
            protected void run() {
                countContent(db);
            }
        });
    }

    /** Takes the content figures from the sections database. */
    public void countContent(SQLiteDatabase db) {
        contentCount = (int) DatabaseUtils.queryNumEntries(db, "sections");
        // The size is the database file's length on disk, not a sum over its rows.
        contentSize = new File(db.getPath()).length();
    }

    /**
     * Fetches the URL (a server path or a full URL) into the cache folder off the main thread. With
     * useCache a file fetched before is taken again unless forceRefresh; without it each call
     * fetches its own copy.
     */
    public Download download(final String url, boolean useCache, boolean forceRefresh) {
        // nameUUIDFromBytes hashes the URL, so the same URL always maps to the same file name; a
        // random UUID gives each uncached call a file of its own.
        String name = useCache ? UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString() : UUID.randomUUID().toString();
        final Download download = new Download(url, new File(cacheDir, name));
        // A scratch file has a different name, so only a fetch that finished its rename is found
        // here and reused.
        if (useCache && !forceRefresh && download.file.isFile()) {
            // Finished before any observer exists, so observers added later are answered at once
            // by addObserver.
            download.finish(Download.Status.Ready);
            return download;
        }
        NetworkManager.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadTo(url, download.file);
                    download.finish(Download.Status.Ready);
                } catch (IOException e) {
                    download.finish(Download.Status.Failed);
                }
            }
        });
        return download;
    }

    /** Writes the URL's content (a path is on the content server) to a scratch file first, so a cached file is always whole. */
    private static void downloadTo(String url, File file) throws IOException {
        NetworkManager nm = NetworkManager.instance;
        Response rsp = nm.execute(nm.newRequestBuilder().url(FlipboardManager.instance.resolveUrl(url)).build(), true);
        // Any status other than 200 counts as a failure; the body is closed before throwing so the
        // response is released.
        if (rsp.code() != HttpURLConnection.HTTP_OK) {
            rsp.body().close();
            throw new IOException("unexpected response: " + rsp.code());
        }
        // Made in the cache folder itself, so the later renameTo stays within one directory.
        File scratch = File.createTempFile("fetch", null, file.getParentFile());
        try (InputStream in = nm.openBody(rsp); OutputStream out = new FileOutputStream(scratch)) {
            byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy removes its scratch file, so partial files do not collect in the
            // folder.
            scratch.delete();
            throw e;
        }
        if (!scratch.renameTo(file)) {
            // The scratch file is removed here as well, so nothing partial is left under any name.
            scratch.delete();
            throw new IOException("can't keep " + file);
        }
    }

    /** Deletes what the cache folder holds; unless keepContent, the sections kept too. */
    public synchronized void clearCache(boolean keepContent) {
        // Files being written by fetches in progress are not waited for.
        deleteContents(cacheDir);
        if (!keepContent) {
            FlipboardManager.instance.accessDatabase("sections", new DatabaseHandler() {
                @Override
                protected void run() {
                    db.delete("sections", null, null);
                }
            });
            // Set here, not inside the handler, so the figures read 0 at once.
            contentSize = 0;
            contentCount = 0;
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Depth first: a folder is emptied before it is deleted, since File.delete fails
                // on a folder that is not empty.
                deleteContents(file);
                file.delete();
            }
        }
    }
}
