/*
 * Drives the version-one usage manager end to end: events are logged, buffered into a current file
 * named by user id, rotated into numbered pending files, and uploaded to the test server, which
 * records and decodes them. Tests poll the manager's counters, uploader flags and the directory
 * listing until they reach the expected values. Pointing the server base URL at a /down prefix
 * makes uploads fail, which shows what is kept on disk for later.
 */
package flipboard.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import flipboard.activities.SettingsActivity;
import flipboard.app.TestFlipboardApplication;
import flipboard.app.Usage;
import flipboard.app.Wait;
import flipboard.gui.FLToast;
import flipboard.service.FlipboardManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UsageManagerV1Test {
    /**
     * Set by startClean before each test.
     */
    UsageManagerV1 usage;
    FlipboardManager fm;

    @Before
    public void startClean() {
        usage = UsageManagerV1.instance;
        fm = FlipboardManager.instance;
        // The start's enter event is written first, then cleared, so each test counts its own events.
        Wait.until(() -> usage.bufferedEventCount > 0 && usage.uploader.queueHead == null);
        usage.clearCachedEvents();
    }

    List<String> files() {
        // Sorted so the listing compares equal whatever order the directory returns.
        String[] names = usage.usageDir.list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void eventsRotateAt101AndArriveDecoded() {
        // 102 events: the first 101 rotate into pending-0 and the last one stays buffered in a new
        // current file.
        for (int i = 0; i < 102; i++) {
            UsageEventV1.logCount("metric-" + i);
        }
        Wait.until(() -> usage.pendingFileIndex == 1 && usage.bufferedEventCount == 1);
        assertEquals(Arrays.asList("current-" + fm.user.uid + ".json", "pending-0.json"), files());

        // upload(true) sends both files, which makes two uploads of 102 events, after which no
        // file remains.
        usage.upload(true);
        Wait.until(() -> TestFlipboardApplication.server.usageEvents().size() == 102 && files().isEmpty());
        List<Map<String, Object>> events = TestFlipboardApplication.server.usageEvents();
        // Events come back in order, so the last holds metric-101 with a sum aggregation.
        assertEquals("performance", events.get(0).get("interactionType"));
        @SuppressWarnings("unchecked")
        Map<String, Object> metric = ((List<Map<String, Object>>) Usage.data(events.get(101)).get("metrics")).get(0);
        assertEquals("metric-101", metric.get("name"));
        assertEquals("sum", metric.get("aggregation"));
        assertEquals(2, TestFlipboardApplication.server.usageUploads.size());
    }

    @Test
    public void aChangeOfUserStartsANewFile() {
        UsageEventV1.logSimpleEvent("first");
        Wait.until(() -> usage.bufferedEventCount == 1);
        // A new uid makes the next event move the old user's buffer to pending-0 and start
        // current-77.
        fm.user.uid = "77";
        UsageEventV1.logSimpleEvent("second");
        Wait.until(() -> "77".equals(usage.currentUserId) && usage.bufferedEventCount == 1);
        assertEquals(Arrays.asList("current-77.json", "pending-0.json"), files());
        usage.upload(true);
        Map<String, Object> second = Usage.uploadedWith("event", "id", "second");
        // The decoded uid arrives as a JSON number, hence 77.0.
        assertEquals(77.0, second.get("userId"));
    }

    @Test
    public void aFailedUploadKeepsItsFileForLater() {
        UsageEventV1.logSimpleEvent("kept");
        Wait.until(() -> usage.bufferedEventCount == 1);
        String server = TestFlipboardApplication.server.url();
        // Under the /down prefix the upload fails, so its file is kept as pending-0.
        fm.prefs.edit().putString("server_baseurl", server + "/down").commit();
        usage.upload(true);
        Wait.until(() -> !TestFlipboardApplication.server.requests("/down/v1/usage/up").isEmpty());
        // The flag clearing marks that the failed attempt has finished before the listing is
        // checked.
        Wait.until(() -> !usage.uploader.flushRequested);
        assertEquals(Arrays.asList("pending-0.json"), files());

        fm.prefs.edit().putString("server_baseurl", server).commit();
        // With the URL restored, the kept event is expected among uploads and its file then goes
        // away.
        Usage.uploadedWith("event", "id", "kept");
        Wait.until(() -> files().isEmpty());
    }

    @Test
    public void pendingFilesPast5MiBAreTrimmedOldestFirst() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three 2 MiB pending files make 6 MiB, past the 5 MiB limit.
            try (RandomAccessFile f = new RandomAccessFile(new File(usage.usageDir, "pending-" + i + ".json"), "rw")) {
                f.setLength(2 * 1024 * 1024);
            }
        }
        // Index and byte count are set under the manager's lock so they match the fake files
        // together.
        synchronized (usage) {
            usage.pendingFileIndex = 3;
            usage.pendingBytes = 6 * 1024 * 1024;
        }
        // The next event triggers trimming from the oldest file: pending-0 and pending-1 go,
        // leaving pending-2 and 2 MiB counted.
        UsageEventV1.logSimpleEvent("wake");
        Wait.until(() -> !files().contains("pending-1.json"));
        assertFalse(files().contains("pending-0.json"));
        assertTrue(files().contains("pending-2.json"));
        assertEquals(2 * 1024 * 1024, usage.pendingBytes);
    }

    @Test
    public void sendAsyncUploadsAtOnceOrFallsBackToTheQueue() {
        UsageEventV1 now = new UsageEventV1("event");
        now.setField("id", "urgent");
        // While the server answers, sendAsync uploads at once and leaves nothing on disk.
        now.sendAsync();
        Usage.uploaded(e -> "urgent".equals(Usage.data(e).get("id")));
        Wait.until(() -> files().isEmpty());

        fm.prefs.edit().putString("server_baseurl", TestFlipboardApplication.server.url() + "/down").commit();
        UsageEventV1 later = new UsageEventV1("event");
        later.setField("id", "queued");
        // With uploads failing, the event falls back to the current file, not a pending one.
        later.sendAsync();
        Wait.until(() -> usage.bufferedEventCount == 1);
        assertEquals(Arrays.asList("current-" + fm.user.uid + ".json"), files());
    }

    @Test
    public void wipeCachedUsageEventsReportsTheEvents() {
        for (int i = 0; i < 3; i++) {
            UsageEventV1.logSimpleEvent("one");
        }
        Wait.until(() -> usage.bufferedEventCount == 3);
        // Rotating moves the three events into a pending file, so the wipe must count both files:
        // 3 + 1 = 4.
        usage.uploader.rotateFile();
        UsageEventV1.logSimpleEvent("two");
        Wait.until(() -> usage.bufferedEventCount == 1);
        // Opening settings with this section and dialog key runs the wipe, which reports its count
        // in a toast and clears the flush flag.
        Robolectric.buildActivity(SettingsActivity.class, new Intent(fm.appContext, SettingsActivity.class)
                .putExtra("pref_section_key", 4).putExtra("pref_dialog", "pref_key_wipe_hints_usage")).setup();
        assertEquals("Removed 4 cached events", ((FLToast) ShadowToast.getLatestToast()).getText());
        assertTrue(files().isEmpty());
        assertFalse(usage.uploader.flushRequested);
    }
}
