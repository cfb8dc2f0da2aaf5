/*
 * Opens the profile screen in a generic fragment activity and checks its signed-in and signed-out
 * states. clickAndNext taps a view found by its text and returns the intent that tap started,
 * after first letting the main looper turn once. The signed-out test keeps the same screen open
 * across ExampleUser.load to check it switches to the signed-in layout by itself.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.UserListActivity;
import flipboard.app.ExampleUser;
import flipboard.app.Views;
import flipboard.app.Wait;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentScrollingTest {
    /**
     * Set by open; clickAndNext reads started intents from it.
     */
    GenericFragmentActivity activity;

    View open() {
        // The intent is built with the profile type so the activity hosts the scrolling profile
        // fragment read at the end.
        activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(FlipboardManager.instance.appContext, "Profile", GenericFragmentActivity.TYPE_PROFILE)).setup().visible().get();
        return activity.getWindow().getDecorView();
    }

    Intent clickAndNext(View root, String text) {
        Wait.until(() -> true); // the debounced buttons take one tap per main-looper turn
        Views.withText(root, text).performClick();
        // Null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signedInUserSeesHeaderGridAndActingMetrics() {
        ExampleUser.load();
        View root = open();
        // Waiting for a magazine title shows the grid has filled before the header texts are
        // checked.
        Wait.until(() -> Views.texts(root).contains("Cooking"));
        assertTrue(Views.texts(root).containsAll(List.of("Robin Reader", "12 Followers", "2 Magazines", "30 Articles", "My Finds")));

        Intent followers = clickAndNext(root, "12 Followers");
        assertEquals(UserListActivity.class.getName(), followers.getComponent().getClassName());
        // The number on the label is passed on as the count extra.
        assertEquals(12, followers.getIntExtra("count", 0));
        // The articles metric opens the user's own section by its sid.
        assertEquals("flipboard/user%2F1042", clickAndNext(root, "30 Articles").getStringExtra("sid"));
        assertEquals(5, clickAndNext(root, "Find Friends").getIntExtra("fragment_type", 0));
        assertEquals("flipboard.activities.SettingsActivity", clickAndNext(root, "Settings").getComponent().getClassName());
        assertEquals("flipboard/magazine%2Fcooking", clickAndNext(root, "Cooking").getStringExtra("sid"));
    }

    @Test
    public void othersSeeTheLoginPromptUntilAnAccountIsCreated() {
        Wait.until(() -> FlipboardManager.instance.user.isReady());
        View root = open();
        Intent create = clickAndNext(root, "Create Account");
        assertEquals(ServiceLoginActivity.class.getName(), create.getComponent().getClassName());
        // Create Account and Sign In start the same login activity, told apart by the
        // create_account flag and the service extra.
        assertTrue(create.getBooleanExtra("create_account", false));
        assertEquals("flipboard", clickAndNext(root, "Sign In").getStringExtra("service"));

        ExampleUser.load();
        Wait.until(() -> Views.texts(root).contains("Robin Reader"));
        // After the example user loads, the open fragment has built its magazine grid.
        assertNotNull(((ProfileFragmentScrolling) activity.getSupportFragmentManager().getFragments().get(0)).magazineGrid);
    }
}
