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
}
