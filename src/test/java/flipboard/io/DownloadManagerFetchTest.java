package flipboard.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import flipboard.app.TestFlipboardApplication;
import flipboard.app.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerFetchTest {
    final DownloadManager dm = DownloadManager.instance;

    /** Keeps what the fetch handed on, and whether on the main thread. */
    static class Result implements DownloadManager.FetchCallback {
        volatile File file;
        volatile String failure;
        volatile boolean onMainThread;

        @Override
        public void onFetched(File file) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            this.file = file;
        }

        @Override
        public void onFailure(String message) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            failure = message;
        }
    }

    static String url(String name) {
        return TestFlipboardApplication.server.url() + "/v1/static/" + name;
    }

    @Test
    public void fetchDownloadsOnceThenTakesTheCachedFile() throws Exception {
        Result first = new Result();
        dm.fetch(url("video-1.png"), first);
        Wait.until(() -> first.file != null);
        assertTrue(first.onMainThread);
        assertEquals(dm.cacheDir, first.file.getParentFile());
        assertEquals(new File("stubs/data/static/video-1.png").length(), first.file.length());

        // The server has no such file, so only the cache can answer.
        File cached = new File(dm.cacheDir, DownloadManager.cacheName(url("gone.png")));
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        Result second = new Result();
        dm.fetch(url("gone.png"), second);
        Wait.until(() -> second.file != null);
        assertEquals(cached, second.file);
    }

    @Test
    public void failedFetchReportsAndCachesNothing() {
        Result result = new Result();
        dm.fetch(url("missing.png"), result);
        Wait.until(() -> result.failure != null);
        assertTrue(result.onMainThread);
        assertTrue(result.failure, result.failure.contains("404"));
        assertEquals(0, dm.cacheDir.list().length);
    }
}
