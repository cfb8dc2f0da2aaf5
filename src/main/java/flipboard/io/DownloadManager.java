package flipboard.io;

import android.content.Context;

import com.squareup.okhttp.Response;

import flipboard.service.FlipboardManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/** Fetches and keeps the app's content (images and other files) in its cache folder. */
public class DownloadManager {
    public static DownloadManager instance;

    public final File cacheDir;

    public DownloadManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "content");
        cacheDir.mkdirs();
    }

    /**
     * Fetches the URL (a server path or a full URL) into the cache folder. With useCache a file
     * fetched before is taken again unless forceRefresh; without it each call fetches its own copy.
     */
    public Download download(final String url, boolean useCache, boolean forceRefresh) {
        String name = useCache ? UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString() : UUID.randomUUID().toString();
        final Download download = new Download(url, new File(cacheDir, name));
        if (useCache && !forceRefresh && download.file.isFile()) {
            download.finish(Download.Status.Ready);
            return download;
        }
        NetworkManager.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkManager nm = NetworkManager.instance;
                try {
                    Response rsp = nm.execute(nm.newRequestBuilder().url(FlipboardManager.instance.resolveUrl(url)).build(), true);
                    if (rsp.code() != 200) {
                        rsp.body().close();
                        download.finish(Download.Status.Failed);
                        return;
                    }
                    try (InputStream in = rsp.body().byteStream()) {
                        Files.copy(in, download.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    download.finish(Download.Status.Ready);
                } catch (IOException e) {
                    download.finish(Download.Status.Failed);
                }
            }
        });
        return download;
    }
}
