package flipboard.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.Response;

import flipboard.service.FlipboardManager;
import flipboard.util.Callback;

import com.squareup.okhttp.Response;

import flipboard.service.FlipboardManager;
import flipboard.util.Format;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Fetches and keeps the app's content (images and other files) in its cache folder. */
public class DownloadManager {
    public static DownloadManager instance;

    public final File cacheDir;

    public DownloadManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "content");
        cacheDir.mkdirs();
    }

    /** Takes a fetched file, on the main thread. */
    public interface FetchCallback {
        void onFetched(File file);

        void onFailure(String message);
    }

    /**
     * Gets the URL's content into the cache folder off the main thread (once: later fetches take
     * the cached file) and hands the file to the callback on the main thread.
     */
    public void fetch(final String url, final FetchCallback callback) {
        final File file = new File(cacheDir, cacheName(url));
        NetworkManager.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                if (!file.isFile()) {
                    try {
                        downloadTo(url, file);
                    } catch (IOException e) {
                        error = e.toString();
                    }
                }
                final String failure = error;
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onFetched(file);
                        } else {
                            callback.onFailure(failure);
                        }
                    }
                });
            }
        });
    }

    /** Writes the URL's content (a path is on the content server) to a scratch file first, so a cached file is always whole. */
    private static void downloadTo(String url, File file) throws IOException {
        NetworkManager nm = NetworkManager.instance;
        Response rsp = nm.execute(nm.newRequestBuilder().url(FlipboardManager.instance.resolveUrl(url)).build(), true);
        if (rsp.code() != 200) {
            rsp.body().close();
            throw new IOException("unexpected response: " + rsp.code());
        }
        File scratch = File.createTempFile("fetch", null, file.getParentFile());
        try (InputStream in = nm.openBody(rsp); OutputStream out = new FileOutputStream(scratch)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        if (!scratch.renameTo(file)) {
            scratch.delete();
            throw new IOException("can't keep " + file);
        }
    }

    /** The cache file's name for a URL: the hex SHA-1 of the URL. */
    static String cacheName(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(Format.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bytes and number of the content items the manager holds in memory. */
    public volatile long contentSize;
    public volatile int contentCount;

    /** Deletes what the cache folder holds; unless keepContent, lets go of the content held too. */
    public synchronized void clearCache(boolean keepContent) {
        deleteContents(cacheDir);
        if (!keepContent) {
            contentSize = 0;
            contentCount = 0;
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }
}
