/*
 * Robolectric tests of FlipboardManager.instance, run against the test server held by
 * TestFlipboardApplication. They cover loading config and the user at start-up, usage events and
 * their scheduled upload, location and screen broadcasts, remote watched files, the rate and
 * update prompts, read marking and the social follow sync. Tests read the manager's package-level
 * state directly and poll with Wait.until wherever a result arrives later. Usage events are
 * checked in what the server received, found with Usage.uploadedWith and read with data.
 */
package flipboard.service;

import static flipboard.app.Usage.data;
import static flipboard.app.Usage.uploadedWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import flipboard.app.TestFlipboardApplication;
import flipboard.app.Wait;
import flipboard.io.NetworkManager;
import flipboard.io.UsageEventV1;
import flipboard.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FlipboardManagerTest {
    /**
     * A signed-in state with two accounts (flipboard and twitter), one section and one magazine;
     * uid "42" is what the tests wait on to know it was loaded.
     */
    static final String SIGNED_IN = "{\"uid\":\"42\",\"accounts\":[{\"service\":\"flipboard\",\"name\":\"Ann\","
            + "\"userInfo\":{\"screenname\":\"ann\"}},{\"service\":\"twitter\",\"name\":\"Ann T\"}],"
            + "\"sections\":[{\"remoteid\":\"sid/1\",\"title\":\"One\"}],\"magazines\":[{\"remoteid\":\"mag/1\",\"title\":\"Mine\"}]}";

    final FlipboardManager fm = FlipboardManager.instance;

    @Test
    public void startLoadsConfigAndTheUserTheServerHolds() {
        // Start-up is taken as done once config carries AppDownloadURL and the user holds two
        // sections. Before the seed below, that user is anonymous.
        Wait.until(() -> fm.getConfigSetting().AppDownloadURL != null && fm.user.sections.size() == 2);
        assertEquals("https://store.example/apps/news-reader", fm.getConfigSetting().AppDownloadURL);
        assertTrue(fm.user.isAnonymous());

        TestFlipboardApplication.server.seedUser(SIGNED_IN);
        fm.loadUser();
        Wait.until(() -> "42".equals(fm.user.uid));
        assertFalse(fm.user.isAnonymous());
        assertEquals("One", fm.user.sections.get(0).getTitle());
        assertEquals(1, fm.user.getMagazines().size());
        // The load also stores the uid in prefs under "uid", besides the in-memory user.
        assertEquals("42", fm.prefs.getString("uid", null));
    }

    @Test
    public void enterEventCarriesTheAdvertisingIdAndNavFromOnce() throws Exception {
        // AdvertisingIdClient here keeps one id per app in prefs, so this is the same id the
        // manager reads when it builds the event.
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(fm.appContext).getId();
        fm.enter("launch", "widget");
        // Finds the uploaded "enter" event whose nav_from is "widget"; data() gives that event's
        // fields.
        Map<String, Object> enter = uploadedWith("enter", "nav_from", "widget");
        assertEquals(adId, data(enter).get("ads_tracking_id"));
        assertEquals("app", data(enter).get("event_category"));
        // After enter, navFrom is null, so the value goes into this one event only.
        assertNull(fm.navFrom);
    }

    @Test
    public void launchEnterEventCarriesTheConfigsTests() {
        // The launch enter event carries the config's test assignments as the string
        // "toc_layout:2".
        assertEquals("toc_layout:2", data(uploadedWith("enter", "target_id", "launch")).get("tests"));
    }

    @Test
    public void scheduledTaskUploadsUsageOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) fm.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a connected Wi-Fi network as the active one. checkConnectivity makes
        // NetworkManager pick it up before the scheduled task runs.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        NetworkManager.instance.checkConnectivity();
        UsageEventV1.logSimpleEvent("wifi");
        // runScheduledTask is called on every poll until the server holds the "wifi" event, since
        // a single run is not relied on to send it.
        Wait.until(() -> {
            fm.runScheduledTask();
            return TestFlipboardApplication.server.usageEvents().stream().anyMatch(e -> "wifi".equals(data(e).get("id")));
        });
    }

    @Test
    public void locationListenerStopsAfterThreeUpdates() {
        LocationManager lm = (LocationManager) fm.appContext.getSystemService(Context.LOCATION_SERVICE);
        // At start-up the manager has registered exactly one location listener.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        for (int i = 1; i <= 3; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(i);
            // Each fix is 200000 ms later in wall time and 200000 × 10^6 ns later in elapsed time
            // than the one before, so every update is newer than the previous one.
            location.setTime(System.currentTimeMillis() + i * 200000L);
            location.setElapsedRealtimeNanos(i * 200000L * 1000000L);
            shadowOf(lm).simulateLocation(location);
            Wait.until(() -> true);
        }
        // After three updates the count is 3, the last fix is kept, and the listener is no longer
        // registered.
        assertEquals(3, fm.locationUpdateCount);
        assertNotNull(fm.lastLocation);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void screenOffThenUserPresentFlipsUserPresent() {
        // Screen off clears userPresent; screen on alone leaves it false; only ACTION_USER_PRESENT
        // sets it.
        fm.appContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The condition holds at once; the call sits between each broadcast and the assert that
        // reads the flag.
        Wait.until(() -> true);
        assertFalse(fm.userPresent);
        fm.appContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Wait.until(() -> true);
        assertFalse(fm.userPresent);
        fm.appContext.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Wait.until(() -> true);
        assertTrue(fm.userPresent);
    }

    @Test
    public void remoteFileChangeReloadsWatchedFilesUnlessPaused() {
        AtomicInteger loads = new AtomicInteger();
        // Watching config.json loads it once, and that load also fills fm.cachedData.
        fm.watchRemoteFile("config.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onFileLoaded(String filename, byte[] bytes, boolean isFresh) {
                loads.incrementAndGet();
            }

            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onMaintenance(String html) {
            }
        });
        Wait.until(() -> loads.get() == 1 && fm.cachedData != null);

        // While paused, the change broadcast only drops cachedData. The reload waits for the next
        // runScheduledTask after unpausing, which gives load 2.
        fm.paused = true;
        fm.appContext.sendBroadcast(new Intent(FlipboardManager.ACTION_REMOTE_FILES_CHANGED));
        Wait.until(() -> fm.cachedData == null);
        fm.paused = false;
        fm.runScheduledTask();
        Wait.until(() -> loads.get() == 2 && fm.cachedData != null);

        // Unpaused, the same broadcast reloads without a scheduled run, which gives load 3.
        fm.appContext.sendBroadcast(new Intent(FlipboardManager.ACTION_REMOTE_FILES_CHANGED));
        Wait.until(() -> loads.get() == 3);
    }

    @Test
    public void ratePromptButtonsStoreTheAnswerAndSendEvents() {
        Wait.until(() -> fm.getConfigSetting().AppDownloadURL != null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Index i pairs a button with the prefs answer and usage reason it must give: positive
        // gives yes and "rate clicked", neutral gives later and "rate later", negative gives no
        // and "rate denied".
        String[] answers = {"yes", "later", "no"};
        String[] reasons = {"rate clicked", "rate later", "rate denied"};
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        for (int i = 0; i < 3; i++) {
            fm.showRatePrompt(activity);
            Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
            Wait.until(() -> true);
            assertEquals(answers[i], fm.prefs.getString("rate_state", null));
            uploadedWith("user-notification", "reason", reasons[i]);
            // Reset so the next round's getLatestAlertDialog waits for the new dialog instead of
            // finding this one.
            ShadowAlertDialog.reset();
        }
        // Only the positive answer opened the store page at AppDownloadURL. The second
        // getNextStartedActivity is null, so "later" and "no" opened nothing.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://store.example/apps/news-reader", store.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updatePromptOpensTheDownloadPage() {
        Wait.until(() -> fm.getConfigSetting().AppDownloadURL != null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fm.showUpdatePrompt(activity);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> true);
        // The update button starts an ACTION_VIEW intent; only its action is checked here.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        uploadedWith("user-notification", "reason", "update clicked");
    }

    @Test
    public void markItemAsReadBatchesIdsAndFreesTheFlagOnFailure() {
        // Any section will do; a fresh one is built if the user has none yet.
        Section section = fm.user.sections.isEmpty() ? new Section(new Section.Meta()) : fm.user.sections.get(0);
        for (String id : new String[] {"a", "b", "c"}) {
            FeedItem item = new FeedItem();
            item.id = id;
            fm.markItemAsRead(section, item);
        }
        // Done once no ids are pending and no markRead request is under way.
        Wait.until(() -> fm.pendingReadItemIds.isEmpty() && !fm.markingItemsRead.get());
        Set<String> sent = new HashSet<>();
        // Each id must appear in exactly one markRead request's comma-separated oid field, however
        // the three were batched.
        for (Map<String, String> request : TestFlipboardApplication.server.requests("/v1/social/markRead")) {
            for (String id : request.get("oid").split(",")) {
                assertTrue("sent twice: " + id, sent.add(id));
            }
        }
        assertEquals(Set.of("a", "b", "c"), sent);

        // Points the base URL at a path under /down, so the next markRead request fails.
        fm.prefs.edit().putString("server_baseurl", TestFlipboardApplication.server.url() + "/down").commit();
        FeedItem item = new FeedItem();
        item.id = "d";
        fm.markItemAsRead(section, item);
        Wait.until(() -> !fm.markingItemsRead.get());
        // After the failure the flag is free again, and "d" stays pending instead of being
        // dropped.
        assertEquals(Set.of("d"), fm.pendingReadItemIds);
    }

    @Test
    public void gainedAccountsSyncTheFollowOnLaunch() {
        Wait.until(() -> fm.user.sections.size() == 2);
        TestFlipboardApplication.server.seedUser(SIGNED_IN);
        fm.loadUser();
        // Waits for the prefs flag sync_social_follow_on_launch to turn false. The default of true
        // means a missing key counts as not yet synced.
        Wait.until(() -> !fm.prefs.getBoolean("sync_social_follow_on_launch", true));
        // The services field lists every account of the seeded user, in the seed's order.
        assertEquals("flipboard,twitter", TestFlipboardApplication.server.requests("/v1/social/syncFollow").get(0).get("services"));
        // A social usage event with targetId twitter must also have been uploaded.
        uploadedWith("social", "targetId", "twitter");
    }
}
