/*
 * The fields hold the controller, activity and preference fragment from the last call to open, and
 * every other helper acts on that screen, so open must run before pref, click or any dialog
 * helper. The helpers that act idle the main looper afterwards, because clicks and choices post
 * their work to it.
 */
package flipboard.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import flipboard.app.TestFlipboardApplication;
import flipboard.app.Wait;
import flipboard.service.FlipboardManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Opens settings screens as the app does and clicks their rows and dialogs. */
abstract class SettingsTestBase {
    FlipboardManager fm;
    ActivityController<SettingsActivity> controller;
    SettingsActivity activity;
    FLPreferenceFragment fragment;

    @Before
    public void waitForConfig() {
        fm = FlipboardManager.instance;
        Wait.until(() -> fm.getConfigSetting().services != null && fm.user.sections.size() == 2);
    }

    void signIn(String userJson) {
        TestFlipboardApplication.server.seedUser(userJson);
        // Loads the seeded user and waits until it replaces the anonymous one.
        fm.loadUser();
        Wait.until(() -> !fm.user.isAnonymous());
    }

    FLPreferenceFragment open(int section, String dialog) {
        // A null dialog extra opens the plain screen; a dialog key opens that dialog at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("pref_section_key", section).putExtra("pref_dialog", dialog);
        // setup runs create, start and resume, so the fragment is in place when it is looked up by
        // its settings tag.
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        activity = controller.get();
        fragment = (FLPreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings");
        return fragment;
    }

    Preference pref(String key) {
        return fragment.findPreference(key);
    }

    /** Clicks the row as the list does. */
    void click(String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        // The root adapter flattens categories and rows into one list, so i is the position the
        // list itself would report; a key that is not shown, such as a removed row, ends in the
        // AssertionError.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // Idling first lets a dialog posted by a click appear; the result may still be an older
        // dialog.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static CharSequence[] items(AlertDialog dialog) {
        return shadowOf(dialog).getItems();
    }

    static void chooseItem(AlertDialog dialog, int index) {
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static int checkedItem(AlertDialog dialog) {
        // Returns ListView's invalid position, -1, when no item is checked.
        return dialog.getListView().getCheckedItemPosition();
    }
}
