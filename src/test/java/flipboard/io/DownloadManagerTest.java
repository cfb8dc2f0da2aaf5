/*
 * Checks the download manager against the test server: a fetch, a cache hit, a forced refresh and
 * a failure. Result is an observer that records the status, the bytes from the Download.Data
 * argument, and whether it was notified on the main thread; its fields are volatile because
 * Wait.until polls them while other threads may write them.
 */
package flipboard.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import flipboard.app.TestFlipboardApplication;
import flipboard.app.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    final DownloadManager dm = DownloadManager.instance;

    /** Keeps what the download told, and whether on the main thread. */
    static class Result extends Download.Observer {
        volatile Object status;
        volatile byte[] bytes;
        volatile boolean onMainThread;

        Result() {
            super(0);
        }

        @Override
        public void notify(Object sender, Object status, Object arg) {
            // Comparing loopers records which thread delivered the notification.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            try {
                // A null argument, as in the failure case, leaves bytes null.
                bytes = arg == null ? null : ((Download.Data) arg).getBytes();
            } catch (java.io.IOException e) {
                // IOException is checked, so it is wrapped to fail the test.
                throw new AssertionError(e);
            }
            // Status is written last, so a poller that sees it non-null also sees bytes and
            // onMainThread under volatile ordering.
            this.status = status;
        }
    }

    static String url(String name) {
        // Files under /v1/static on the test server.
        return TestFlipboardApplication.server.url() + "/v1/static/" + name;
    }

    @Test
    public void downloadFetchesOnceThenTakesTheCachedFile() throws Exception {
        Result first = new Result();
        dm.download(url("video-1.png"), true, false).addObserver(first);
        Wait.until(() -> first.status != null);
        assertEquals(Download.Status.Ready, first.status);
        assertTrue(first.onMainThread);
        // The bytes must match the stub file the server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/static/video-1.png").toPath()), first.bytes);

        // The server no longer has the file's bytes: only the cache can answer, and a forced refresh fails.
        String gone = url("gone.png");
        // Names the entry by the UUID derived from the URL's UTF-8 bytes, the name the manager
        // finds it under.
        Files.write(new File(dm.cacheDir, UUID.nameUUIDFromBytes(gone.getBytes(StandardCharsets.UTF_8)).toString()).toPath(), new byte[]{1, 2, 3});
        Result second = new Result();
        dm.download(url("gone.png"), true, false).addObserver(second);
        Wait.until(() -> second.status != null);
        assertArrayEquals(new byte[]{1, 2, 3}, second.bytes);
        Result refreshed = new Result();
        // The third argument true forces a refresh, which skips the cache and fails since the
        // server has no such file.
        dm.download(url("gone.png"), true, true).addObserver(refreshed);
        Wait.until(() -> refreshed.status != null);
        assertEquals(Download.Status.Failed, refreshed.status);
    }

    @Test
    public void failedDownloadReportsAndCachesNothing() {
        Result result = new Result();
        dm.download(url("missing.png"), true, false).addObserver(result);
        Wait.until(() -> result.status != null);
        assertEquals(Download.Status.Failed, result.status);
        assertTrue(result.onMainThread);
        assertNull(result.bytes);
        // An empty cache directory shows the failed response wrote nothing.
        assertEquals(0, dm.cacheDir.list().length);
    }
}
