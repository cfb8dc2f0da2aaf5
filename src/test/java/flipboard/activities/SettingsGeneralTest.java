/*
 * Drives the general settings screen through SettingsTestBase against users seeded on the content
 * server, and checks several things: row summaries, which rows exist, what clicks and dialogs
 * start, what choices write to fm.prefs, and what reaches the server. Each test starts from the
 * state the base waits for, may seed and load a user, then opens SettingsActivity on section 0 or,
 * for notifications, section 1, sometimes with a dialog key. Preferences written during one open
 * stay in fm.prefs for the next open in the same test, and the single-dialog checks rely on that.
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
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import flipboard.app.ExampleUser;
import flipboard.app.TestFlipboardApplication;
import flipboard.app.Wait;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.widget.FlipboardWidgetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsGeneralTest extends SettingsTestBase {
    /**
     * A signed-in user as the server returns it: flipboard, savedlinks and example accounts, a
     * global muted author plus per-section lists, and notification settings with likes and
     * followers on and comments off. Tests build variants with String.replace, so the substrings
     * they search for must stay in this text exactly.
     */
    static final String SIGNED_IN = "{\"success\":true,\"uid\":\"42\",\"accounts\":["
            + "{\"service\":\"flipboard\",\"userInfo\":{\"screenname\":\"reader\"}},"
            + "{\"service\":\"savedlinks\",\"userInfo\":{\"screenname\":\"reader\"}},"
            + "{\"service\":\"example\",\"userInfo\":{\"screenname\":\"ex_reader\",\"imageURL\":\"/v1/static/icons/example.png\"}}],"
            + "\"userState\":{\"state\":{\"data\":{\"mutedAuthors\":[{\"authorUsername\":\"a\"}],"
            + "\"mutedAuthorsForSectionIdentifiers\":{\"auth/flipboard/coverstories\":[{\"authorUsername\":\"b\"}],\"other\":[{}]}}}},"
            + "\"notificationSettings\":{\"notify_likes\":true,\"notify_comments\":false,\"notify_followers\":true}}";

    @Test
    public void newUserSeesSummariesAndSignUp() {
        // The example service is offered, but the user holds no account for it.
        ConfigService example = new ConfigService();
        example.id = "example";
        fm.getConfigSetting().services.add(example);
        open(0, null);
        assertEquals("Version 1.0, 1", pref("pref_about").getSummary());
        assertEquals("None", pref("pref_read_later").getSummary());
        assertEquals("No muted authors or topics", pref("pref_muted_sources").getSummary());
        assertEquals("Refreshes regularly", pref("pref_widget_updates").getSummary());
        assertEquals("Optimized for mobile data", pref("pref_reduce_data").getSummary());
        assertNotNull(pref("pref_sign_up"));
        assertNotNull(pref("pref_sign_in"));
        assertNull(pref("pref_edit_profile"));
        assertNull(pref("pref_sign_out"));
        // No service the user holds an account for has a settings class: the category goes.
        assertNull(pref("pref_cat_account_settings"));
        // Background work fills in the content-guide summary, so the test waits for it;
        // String.valueOf turns a still-null summary into "null" instead of throwing.
        Wait.until(() -> "None".equals(String.valueOf(pref("pref_international_content_guides").getSummary())));

        click("pref_sign_in");
        // getNextStartedActivity removes the intent it returns, so each check sees only what the
        // click just before it started.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click("pref_help");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void signedInUserSeesAccountAndSignsOut() {
        signIn(SIGNED_IN);
        open(0, null);
        // With a savedlinks account in the seeded user, the read-later row names Saved Links
        // instead of None.
        assertEquals("Saved Links", pref("pref_read_later").getSummary());
        // mutedAuthors holds one entry and the coverstories list holds another; the count of 2
        // shows that the empty entry under other adds nothing.
        assertEquals("2 muted authors and topics", pref("pref_muted_sources").getSummary());
        assertNull(pref("pref_sign_in"));
        assertNotNull(pref("pref_edit_profile"));

        click("pref_sign_out");
        // Sign out asks for confirmation first. The positive button sets the logged-out result and
        // finishes the activity, but the user turns anonymous only later, hence the wait.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.RESULT_LOGGED_OUT, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Wait.until(() -> fm.user.isAnonymous());
        // Exactly one logout request reached the server.
        assertEquals(1, TestFlipboardApplication.server.requests("/v1/users/logout").size());
    }

    @Test
    public void accountSettingsRowForFirstOtherServiceWithSettingsClass() {
        // Emptying the coverstories list leaves only the global muted author, which gives the
        // singular summary checked below.
        signIn(SIGNED_IN.replace("[{\"authorUsername\":\"b\"}]", "[]"));
        ConfigService example = new ConfigService();
        example.id = "example";
        example.name = "Example";
        example.icon = "/v1/static/icons/example.png";
        // This time the service has a name and an icon; with the user's example account, it
        // becomes the only row of the account-settings category, titled by the service name and
        // summarised by the account's screen name.
        fm.getConfigSetting().services.add(example);
        open(0, null);
        assertEquals("1 muted author or topic", pref("pref_muted_sources").getSummary());

        PreferenceCategory category = (PreferenceCategory) pref("pref_cat_account_settings");
        assertEquals(1, category.getPreferenceCount());
        Preference row = category.getPreference(0);
        assertEquals("Example", row.getTitle());
        assertEquals("ex_reader", row.getSummary());
        // The icon loads in the background from the icon path, so the test waits for a drawable
        // with a width.
        Wait.until(() -> row.getIcon().getIntrinsicWidth() > 0);

        // The row carries its own click listener, which is called directly here; the started
        // ServiceSettingsActivity gets the service id and the account's image path as extras.
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("example", started.getStringExtra("account_id"));
        assertEquals("/v1/static/icons/example.png", started.getStringExtra("account_image"));
    }

    @Test
    public void editionPickerStoresChoiceAndReloadsGuide() {
        open(0, null);
        click("pref_international_content_guides");
        // The edition list arrives asynchronously, so the test waits for a dialog with five items;
        // with nothing stored, index 0 (System Default) is checked.
        Wait.until(() -> dialog() != null && items(dialog()).length == 5);
        AlertDialog picker = dialog();
        assertEquals("System Default", items(picker)[0]);
        assertEquals(0, checkedItem(picker));
        // Index 3 stores a language and locale pair, updates the summary once the guide reloads,
        // and switches fm.currentEdition to that locale.
        chooseItem(picker, 3);
        assertEquals("fr", fm.prefs.getString("content_guide_language", null));
        assertEquals("fr_FR", fm.prefs.getString("content_guide_locale", null));
        Wait.until(() -> "France".equals(String.valueOf(pref("pref_international_content_guides").getSummary())));
        assertEquals("fr_FR", fm.currentEdition.locale);

        click("pref_international_content_guides");
        // dialog() returns the latest dialog ever shown, so the test waits until it is a new one
        // rather than the closed picker.
        Wait.until(() -> dialog() != picker);
        assertEquals(3, checkedItem(dialog()));
        // Going back to index 0 removes both keys instead of storing values, and the summary
        // returns to None.
        chooseItem(dialog(), 0);
        assertFalse(fm.prefs.contains("content_guide_language"));
        assertFalse(fm.prefs.contains("content_guide_locale"));
        Wait.until(() -> "None".equals(String.valueOf(pref("pref_international_content_guides").getSummary())));
    }

    @Test
    public void widgetAndReduceDataChoices() {
        open(0, null);
        click("pref_widget_updates");
        // Index 1 is checked by default; index 2 stores 12 h as 12 * 60 * 60 * 1000 = 43,200,000
        // ms.
        assertEquals(1, checkedItem(dialog()));
        chooseItem(dialog(), 2);
        assertEquals("Refresh depends on the system", pref("pref_widget_updates").getSummary());
        assertEquals(12 * 60 * 60 * 1000L, fm.prefs.getLong("widget_update_interval", 0));

        click("pref_reduce_data");
        // Index 2 stores disabled under reduce_data.
        chooseItem(dialog(), 2);
        assertEquals("Images are not loaded", pref("pref_reduce_data").getSummary());
        assertEquals("disabled", fm.prefs.getString("reduce_data", null));

        // Opened for one dialog, a choice finishes the activity.
        open(0, "pref_widget_updates");
        // The index stored above preselects the dialog, which opens together with the activity.
        assertEquals(2, checkedItem(dialog()));
        chooseItem(dialog(), 0);
        // Index 0 sets the widget update interval to 0 and returns RESULT_OK.
        assertEquals(0, FlipboardWidgetManager.getInstance().getUpdateInterval());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        open(0, "pref_reduce_data");
        // The disabled value stored above checks index 2; index 1 sets NetworkManager's mode to
        // ondemand.
        assertEquals(2, checkedItem(dialog()));
        chooseItem(dialog(), 1);
        assertEquals("ondemand", NetworkManager.instance.reduceDataMode);
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void notificationTogglesSentOnceOnClose() {
        signIn(SIGNED_IN);
        // Section 1 holds the notification category; its three checkboxes follow the user's
        // notificationSettings, with Comments second.
        open(1, null);
        PreferenceCategory category = (PreferenceCategory) pref("pref_cat_notifications");
        assertEquals(3, category.getPreferenceCount());
        assertEquals("Comments", category.getPreference(1).getTitle());
        assertTrue(((CheckBoxPreference) pref("notify_likes")).isChecked());
        assertFalse(((CheckBoxPreference) pref("notify_comments")).isChecked());

        click("notify_likes");
        click("notify_comments");
        // Toggling sends nothing yet: the changes go out in one request when the screen closes.
        assertTrue(TestFlipboardApplication.server.requests("/v1/users/updateNotificationSettings").isEmpty());
        // The request carries all three settings, with followers unchanged.
        assertEquals(new FLObject("notify_likes", false, "notify_comments", true, "notify_followers", true), sentOnClose());
    }

    FLObject sentOnClose() {
        // Taking the activity through pause, stop and destroy triggers the send; the helper waits
        // for exactly one request and parses its settings parameter as JSON.
        controller.pause().stop().destroy();
        Wait.until(() -> TestFlipboardApplication.server.requests("/v1/users/updateNotificationSettings").size() == 1);
        List<Map<String, String>> sent = TestFlipboardApplication.server.requests("/v1/users/updateNotificationSettings");
        return JsonSerializationWrapper.fromJson(sent.get(0).get("settings"), FLObject.class);
    }

    @Test
    public void userWithoutNotificationSettingsSeesThemOffAndSendsATap() {
        ExampleUser.load();
        // Left in the device's settings by an earlier user: the screen shows this user's.
        fm.prefs.edit().putBoolean("notify_likes", true).commit();
        open(1, null);
        // The box shows this user's setting, not the stored device value, so likes stays
        // unchecked.
        assertFalse(((CheckBoxPreference) pref("notify_likes")).isChecked());
        click("notify_comments");
        // Only the tapped setting is sent; settings the user never had are left out.
        assertEquals(new FLObject("notify_comments", true), sentOnClose());
    }
}
