/*
 * Checks which root screen LaunchActivity forwards to for each "root_screen_style". It also checks
 * that root screens fill in the example user's data, including screens created before that data
 * arrived. Activities are driven through Robolectric controllers, and the text they show is read
 * with Views.texts and awaited with Wait.until.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import flipboard.app.ExampleUser;
import flipboard.app.Views;
import flipboard.app.Wait;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Test
    public void tocStyleOpensTheGridOfTheUsersSections() {
        // Loads the example user before launch so the drawer has sections to show; with no
        // root_screen_style set, the launcher forwards to ContentDrawerActivity and finishes
        // itself.
        ExampleUser.load();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(ContentDrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // Replays the forwarded intent into a new drawer activity.
        ContentDrawerActivity activity = Robolectric.buildActivity(ContentDrawerActivity.class, next).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // Section titles appear later, so the test waits for one of them before reading all texts.
        Wait.until(() -> Views.texts(root).contains("Technology"));
        List<String> texts = Views.texts(root);
        assertFalse(texts.contains("Cover Stories"));
        assertEquals("Pick Topics", texts.get(texts.size() - 1));
        assertTrue(texts.contains("Sign in to see your timeline"));

        // Tapping a service the user is not signed in to opens that service's login screen.
        Views.withText(root, "Twitter").performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("twitter", login.getStringExtra("service"));
        Views.withText(root, "News").performClick();
        // The slash in the topic id is percent-encoded as %2F within the sid.
        assertEquals("flipboard/topic%2Fnews", shadowOf(activity).getNextStartedActivity().getStringExtra("sid"));
    }

    @Test
    public void tabStyleOpensTheMagazinesScreen() {
        // With the TAB style, the launcher forwards to GenericFragmentActivity showing the
        // magazines screen.
        FlipboardManager.instance.prefs.edit().putString("root_screen_style", "TAB").commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(GenericFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GenericFragmentActivity.TYPE_MAGAZINES, next.getIntExtra("fragment_type", 0));
    }

    @Test
    public void rootsOpenedBeforeTheUserArrivesShowItOnceItDoes() {
        FlipboardManager.instance.prefs.edit().putString("root_screen_style", "TAB").commit();
        // Created and started before the main looper has taken the user's data.
        Intent next = shadowOf(Robolectric.buildActivity(LaunchActivity.class).create().get()).getNextStartedActivity();
        // Both roots are only created and started, not resumed, while the user is not yet ready.
        ActivityController<?> tab = Robolectric.buildActivity(GenericFragmentActivity.class, next).create().start();
        ActivityController<?> toc = Robolectric.buildActivity(ContentDrawerActivity.class).create().start();
        assertFalse(FlipboardManager.instance.user.isReady());
        // Resuming and showing them before the load means their views first appear without the
        // user's data.
        View tabRoot = tab.resume().visible().get().getWindow().getDecorView();
        View tocRoot = toc.resume().visible().get().getWindow().getDecorView();
        // Loading the user afterwards must update both roots that are already on screen.
        ExampleUser.load();
        // Cooking is expected on the magazines screen and Technology in the drawer.
        Wait.until(() -> Views.texts(tabRoot).contains("Cooking") && Views.texts(tocRoot).contains("Technology"));
    }
}
