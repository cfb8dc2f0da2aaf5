/*
 * Robolectric tests of the advanced settings screens, which the inherited open() selects by
 * numeric section key. Each test clicks preferences, answers the dialogs they raise and checks
 * stored prefs, summaries and effects on shared singletons such as the window flags,
 * DownloadManager, NetworkManager and Log. enter() types into a text prompt and confirms it.
 * assertRestartOffered() checks the dialog that follows settings which need a restart.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceCategory;
import android.view.WindowManager;
import android.widget.EditText;

import flipboard.gui.FLToast;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingsAdvancedTest extends SettingsTestBase {
    /**
     * Sets the text of the latest dialog's custom EditText and presses OK.
     */
    void enter(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    void assertRestartOffered() {
        // This message appears after the base URL, locale and cache-clear changes.
        assertEquals("Restart required for settings change.", shadowOf(dialog()).getMessage());
    }

    @Test
    public void fullscreenTogglesWindowFlag() {
        open(2, null);
        // Screen 2 summarizes cache storage and size and has no offline-fetch entry.
        assertEquals("External storage, 128MB", pref("pref_content_cache").getSummary());
        assertNull(pref("pref_fetch_for_offline"));
        // Each click toggles the window's FLAG_FULLSCREEN bit on the live activity.
        click("fullscreen");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        click("fullscreen");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void contentCacheSummaryRefreshedOnReturn() {
        open(2, null);
        // open() replaces the inherited activity and fragment fields, so the advanced screen is
        // kept before the cache screen opens.
        SettingsActivity advanced = activity;
        FLPreferenceFragment advancedScreen = fragment;
        click("pref_content_cache");
        Intent cache = shadowOf(advanced).getNextStartedActivity();
        // The started intent's pref_section_key picks the cache screen to open.
        open(cache.getIntExtra("pref_section_key", 0), null);
        click("cache_size");
        // The first size option is 64MB, replacing the 128MB shown before.
        chooseItem(dialog(), 0);
        // A canceled result returns to the advanced screen, and its summary refreshes anyway.
        shadowOf(advanced).receiveResult(cache, Activity.RESULT_CANCELED, null);
        assertEquals("External storage, 64MB", advancedScreen.findPreference("pref_content_cache").getSummary());
    }

    @Test
    public void cacheStatusAfterRestartAndClear() throws IOException {
        // Writes one section into sections.db so the new manager counts one kept item.
        fm.user.sections.get(0).persist();
        // As after a restart, a new manager counts the kept sections.
        DownloadManager dm = DownloadManager.instance = new DownloadManager(RuntimeEnvironment.getApplication());
        // The database file size is the content size counted; the 3072-byte file below adds only
        // to the total.
        long kept = RuntimeEnvironment.getApplication().getDatabasePath("sections.db").length();
        try (FileOutputStream out = new FileOutputStream(new File(dm.cacheDir, "image"))) {
            out.write(new byte[3072]);
        }
        // With a database of 8192 bytes, for example, the summary would state 8192 as content and
        // 11264 as total, both formatted by JavaUtil.formatBytes.
        open(3, null);
        assertEquals("Content: " + JavaUtil.formatBytes(kept) + " in 1 items. Total: " + JavaUtil.formatBytes(kept + 3072),
                pref("pref_content_cache_status").getSummary());
        // Screen 3 uses the activity's custom modes.
        assertTrue(activity.useCustomModes);

        click("pref_content_cache_clear");
        // Confirming empties the cache directory and zeroes the manager's content size.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, dm.cacheDir.list().length);
        assertEquals(0, dm.contentSize);
        assertRestartOffered();
        // Accepting the restart relaunches LaunchActivity with a cleared task.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void baseUrlChooserAddsPicksAndResets() {
        open(4, null);
        String testServer = fm.getBaseUrl();
        assertEquals(testServer, pref("server_baseurl").getSummary());
        click("server_baseurl");
        CharSequence[] rows = items(dialog());
        // Nine rows with "Add Custom URL..." first; the test server's URL is not among them, so
        // nothing is checked.
        assertEquals(9, rows.length);
        assertEquals("Add Custom URL...", rows[0]);
        assertEquals(-1, checkedItem(dialog()));

        chooseItem(dialog(), 0);
        enter(" https://my .service.example");
        rows = items(dialog());
        assertEquals(10, rows.length);
        int mine = java.util.Arrays.asList(rows).indexOf("https://my.service.example");
        chooseItem(dialog(), mine);
        assertEquals("https://my.service.example", fm.prefs.getString("server_baseurl", null));
        assertEquals("https://my.service.example", pref("server_baseurl").getSummary());
        assertRestartOffered();

        // Reopening checks the row of the current URL.
        click("server_baseurl");
        assertEquals(mine, checkedItem(dialog()));
        // The negative button resets to the default base URL and empties the saved custom list.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(FLPreferenceFragment.defaultServerBaseUrl, fm.prefs.getString("server_baseurl", null));
        assertTrue(fm.prefs.getStringSet("server_base_urls", null).isEmpty());
        assertRestartOffered();
    }

    @Test
    public void proxyAdServerAndRssTemplate() {
        open(4, null);
        click("flipmag_proxy_server");
        enter("http://proxy .example/ reader ");
        assertEquals("http://proxy.example/reader", fm.prefs.getString("flipmag_proxy_server", null));
        assertEquals("http://proxy.example/reader", pref("flipmag_proxy_server").getSummary());

        click("adserver_baseurl");
        CharSequence[] rows = items(dialog());
        // The ad server list has three rows, and choosing one stores its text as both pref and
        // summary.
        assertEquals(3, rows.length);
        chooseItem(dialog(), 2);
        assertEquals(rows[2], fm.prefs.getString("adserver_baseurl", null));
        assertEquals(rows[2], pref("adserver_baseurl").getSummary());

        String configTemplate = "https://static.service.example/template/rss.html";
        // Without an override the summary shows the template URL from the config.
        assertEquals(configTemplate, pref("override_rss_html").getSummary());
        click("override_rss_html");
        enter("http://t.example/a.html");
        assertEquals("http://t.example/a.html", pref("override_rss_html").getSummary());
        click("override_rss_html");
        // A blank entry removes the override, and the summary falls back to the config template.
        enter("  ");
        assertFalse(fm.prefs.contains("override_rss_html"));
        assertEquals(configTemplate, pref("override_rss_html").getSummary());
    }

    @Test
    public void appModeAppliesTheChoiceToEachScreenOpened() {
        open(4, null);
        // USER orientation is the default before a mode is chosen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        click("pref_app_mode");
        // The first mode locks portrait on this activity and stores appMode "0".
        chooseItem(dialog(), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("0", fm.appMode);
        open(5, null);
        // A screen opened later gets the same lock.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // always_allow_rotation overrides the mode lock for screens opened afterwards.
        click("always_allow_rotation");
        open(5, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
    }

    @Test
    public void localeAndLocationOverrides() {
        open(4, null);
        assertEquals("System Provided", pref("locale_override").getSummary());
        click("locale_override");
        // Row 5 is fr_FR, and a locale change asks for a restart.
        chooseItem(dialog(), 5);
        assertEquals("fr_FR", fm.prefs.getString("locale_override", null));
        assertRestartOffered();

        click("locale_override");
        assertEquals(5, checkedItem(dialog()));
        // Row 17, the last row, prompts for a locale typed by hand.
        chooseItem(dialog(), 17);
        enter("sv_SE");
        assertEquals("sv_SE", pref("locale_override").getSummary());

        // A hand-entered locale is listed first and checked.
        click("locale_override");
        // The typed locale is inserted first and checked, so the list grows to 19 and the prompt
        // row moves to 18.
        assertEquals(19, items(dialog()).length);
        assertEquals("sv_SE", items(dialog())[0]);
        assertEquals(0, checkedItem(dialog()));
        chooseItem(dialog(), 18);
        // A blank entry removes the override, and the summary returns to "System Provided".
        enter(" ");
        assertFalse(fm.prefs.contains("locale_override"));
        assertEquals("System Provided", pref("locale_override").getSummary());

        assertEquals("Disabled", pref("location_override").getSummary());
        click("location_override");
        // Row 1 sets China, and the stored pref equals NetworkManager's live override.
        chooseItem(dialog(), 1);
        assertEquals("China", pref("location_override").getSummary());
        assertEquals(NetworkManager.instance.locationOverride, fm.prefs.getString("location_override", null));
        click("location_override");
        assertEquals(1, checkedItem(dialog()));
        // Row 0 disables the override and clears NetworkManager's value.
        chooseItem(dialog(), 0);
        assertNull(NetworkManager.instance.locationOverride);
        assertEquals("Disabled", pref("location_override").getSummary());
    }

    @Test
    public void sectionTemplatePromptsAndUsageWipe() {
        open(4, null);
        click("pref_key_force_section_template");
        // Row 0 is "Not forced", and row 2 forces "Two Up".
        assertEquals("Not forced", items(dialog())[0]);
        chooseItem(dialog(), 2);
        assertEquals("Two Up", pref("pref_key_force_section_template").getSummary());
        click("pref_key_force_section_template");
        chooseItem(dialog(), 0);
        assertEquals("Not forced", pref("pref_key_force_section_template").getSummary());

        // These two rows open their prompt fragments under the tags "update" and "rate".
        click("pref_key_update_prompt");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("update"));
        click("pref_key_rate_prompt");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("rate"));

        click("pref_key_wipe_hints_usage");
        // The first wipe removes however many events exist; the second finds none.
        assertTrue(((FLToast) ShadowToast.getLatestToast()).getText().toString().matches("Removed \\d+ cached events"));
        click("pref_key_wipe_hints_usage");
        assertEquals("Removed 0 cached events", ((FLToast) ShadowToast.getLatestToast()).getText());
    }

    @Test
    public void labsAndLogsList() {
        open(5, null);
        assertNotNull(pref("always_allow_rotation"));
        assertNotNull(pref("detail_to_detail_on_phone"));
        open(6, null);
        PreferenceCategory logs = (PreferenceCategory) pref("pref_cat_key_configure_logs");
        // Screen 6 lists one preference per log name, in the same order, keyed "log_" plus the
        // name.
        assertEquals(Log.getLogNames().size(), logs.getPreferenceCount());
        assertEquals("log_flipboard", logs.getPreference(Log.getLogNames().indexOf("flipboard")).getKey());
        // Each click toggles debug on the default log.
        click("log_flipboard");
        assertTrue(Log.defaultLog.debugEnabled);
        // Writing the pref directly also enables the "later" log, so the log follows pref changes
        // and not only clicks.
        fm.prefs.edit().putBoolean("log_later", true).commit();
        assertTrue(Log.getLog("later").debugEnabled);
        click("log_flipboard");
        assertFalse(Log.defaultLog.debugEnabled);
    }
}
