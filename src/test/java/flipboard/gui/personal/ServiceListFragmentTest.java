/*
 * Opens a service's folder screen the way the app does: openServiceFolder is called from one
 * activity, its started intent is replayed into a second, visible activity, and that activity's
 * fragment is checked. The tests click list rows and the sign-out button, then inspect the intents
 * started, the alert dialog shown and the logout request the test server recorded. The activity
 * field always holds the screen opened last and fragment() reads its first fragment, so open must
 * run before fragment.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.ExampleUser;
import flipboard.app.TestFlipboardApplication;
import flipboard.app.Views;
import flipboard.app.Wait;
import flipboard.service.FlipboardManager;
import flipboard.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServiceListFragmentTest {
    /**
     * Replaced by each open or rebuild; fragment() and the started-intent checks read through it.
     */
    GenericFragmentActivity activity;

    View open(String service, String pageKey) {
        // The config's service list can still be null at start, and getConfigService needs it.
        Wait.until(() -> FlipboardManager.instance.config.services != null);
        GenericFragmentActivity from = Robolectric.buildActivity(GenericFragmentActivity.class).setup().get();
        ActivityUtil.openServiceFolder(from, FlipboardManager.instance.getConfigService(service), pageKey, null);
        // Building from the captured intent gives the folder screen with its extras; visible()
        // attaches and lays out the views so their texts can be read.
        activity = Robolectric.buildActivity(GenericFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
        return activity.getWindow().getDecorView();
    }

    ServiceListFragment fragment() {
        // Assumes the list fragment is the first fragment of the current screen.
        return (ServiceListFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void listsTheServicesFeedsAndFoldersWhichOpenTheFeedOrTheNextLevel() {
        View root = open("twitter", null);
        // A folder label appearing shows the service's entries have arrived, so row clicks below
        // hit real items.
        Wait.until(() -> Views.texts(root).contains("Lists"));
        assertTrue(Views.texts(root).contains("Twitter"));
        // With a null view, performItemClick passes only position and id; row 0 is the feed and
        // opens the section activity with its sid.
        fragment().serviceList.performItemClick(null, 0, 0);
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionTabletActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals("twitter/home", feed.getStringExtra("sid"));
        // Row 1 is a folder, so instead of a feed it starts another folder screen carrying its
        // page key.
        fragment().serviceList.performItemClick(null, 1, 1);
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals("lists", folder.getStringExtra("pageKey"));

        // Replaying the folder intent opens the next level, whose entries must then load on their
        // own.
        activity = Robolectric.buildActivity(GenericFragmentActivity.class, folder).setup().visible().get();
        View next = activity.getWindow().getDecorView();
        Wait.until(() -> Views.texts(next).contains("News People"));
    }

    @Test
    public void signingOutOfFlipboardAsksThenLogsOut() {
        ExampleUser.load();
        open("flipboard", null);
        fragment().signOutButton.performClick();
        // The dialog appears after the click returns, so the test waits for it before reading its
        // message.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign out of News Reader?\n\nKeep downloaded content on this device", shadowOf(dialog).getMessage().toString());
        // Confirming logs out: the user turns anonymous, the screen finishes, and the server
        // receives a logout naming the same service.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> FlipboardManager.instance.user.isAnonymous());
        assertTrue(activity.isFinishing());
        assertEquals("flipboard", TestFlipboardApplication.server.requests("/v1/users/logout").get(0).get("service"));
    }

    @Test
    public void otherServicesAndDisabledGoogleReaderShowTheirOwnDialog() {
        open("twitter", null);
        fragment().signOutButton.performClick();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Sign out of Twitter?\n\nContent from Twitter will be removed from your Content tab.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Reopening replaces activity, so fragment() reads the new screen; its button label shows
        // the disabled state before any click.
        open("googlereader", null);
        assertEquals("Google Reader Disabled", fragment().signOutButton.getText().toString());
        fragment().signOutButton.performClick();
        // The message is polled because the previous dialog remains the latest until the new one
        // appears.
        Wait.until(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Google Reader is"));
    }
}
