package flipboard.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.Response;

import flipboard.service.FlipboardManager;
import flipboard.util.Callback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Fetches and keeps the app's content (images and other files) in its cache folder. */
public class DownloadManager {
    public static DownloadManager instance;

    public final File cacheDir;

    public DownloadManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "content");
        cacheDir.mkdirs();
    }

    /**
     * Fetches an image (a full address, or a path on the content server) off the main thread,
     * keeping its bytes in the cache folder, and hands the bitmap (null when it can't be had) to
     * the callback on the main thread.
     */
    public void fetchBitmap(final String url, final Callback<Bitmap> callback) {
        NetworkManager.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
                    if (!file.isFile()) {
                        NetworkManager nm = NetworkManager.instance;
                        Response rsp = nm.execute(nm.newRequestBuilder().url(FlipboardManager.instance.resolveUrl(url)).build(), false);
                        if (rsp.code() == 200) {
                            Files.write(file.toPath(), rsp.body().bytes());
                        } else {
                            rsp.body().close();
                        }
                    }
                    if (file.isFile()) {
                        byte[] bytes = Files.readAllBytes(file.toPath());
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    FlipboardManager.log.warning("image %s not fetched: %s", url, e);
                }
                final Bitmap result = bitmap;
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }
}
