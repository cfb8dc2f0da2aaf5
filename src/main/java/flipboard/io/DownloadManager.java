package flipboard.io;

import android.content.Context;

import java.io.File;

/** Fetches and keeps the app's content (images and other files) in its cache folder. */
public class DownloadManager {
    public static DownloadManager instance;

    public final File cacheDir;

    public DownloadManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "content");
        cacheDir.mkdirs();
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
