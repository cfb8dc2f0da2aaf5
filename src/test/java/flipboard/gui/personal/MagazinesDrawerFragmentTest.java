/*
 * Opens the magazines screen in tab style and checks what it lists for the example user and what
 * taps open. It also covers the offline case and checks that a user loaded after the screen opens
 * fills in the profile header.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.ExampleUser;
import flipboard.app.Views;
import flipboard.app.Wait;
import flipboard.gui.FLToast;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MagazinesDrawerFragmentTest {
    static GenericFragmentActivity open() {
        // The style is stored before the activity is built, so the screen reads it at creation.
        FlipboardManager.instance.prefs.edit().putString("root_screen_style", "TAB").commit();
        return Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(FlipboardManager.instance.appContext, null, GenericFragmentActivity.TYPE_MAGAZINES)).setup().visible().get();
    }

    @Test
    public void showsOwnAndFollowedMagazinesAndATapOpensOneOrTellsOfBeingOffline() {
        ExampleUser.load();
        GenericFragmentActivity activity = open();
        View root = activity.getWindow().getDecorView();
        List<String> texts = Views.texts(root);
        // The profile header and the user's own and followed magazines must all be shown.
        assertTrue(texts.containsAll(List.of("Menu", "Robin Reader", "@robin Reads everything.", "My Finds", "Things I liked", "Cooking")));

        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        // Five rows, with the profile header at position 0.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0); // the profile header
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(null, 1, 1);
        // Row 1 opens the user's own magazine; the slash in its remote id is percent-encoded in
        // the section id.
        assertEquals("flipboard/magazine%2Fmine", shadowOf(activity).getNextStartedActivity().getStringExtra("sid"));

        // A null active network makes the device look offline, and checkConnectivity lets
        // NetworkManager pick that up before the tap.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkManager.instance.checkConnectivity();
        list.performItemClick(null, 4, 4);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Offline, a magazine tap starts nothing and shows this toast instead.
        assertEquals("No connection. Refresh when you are back online.", ((FLToast) ShadowToast.getLatestToast()).getText());
    }

    @Test
    public void signingInWhileOpenFillsTheHeader() {
        // The start's own user load must finish first, so the screen opens for the anonymous user
        // and the example user arrives afterwards.
        Wait.until(() -> FlipboardManager.instance.user.isReady());
        View root = open().getWindow().getDecorView();
        ExampleUser.load();
        Wait.until(() -> Views.texts(root).contains("@robin Reads everything."));
    }
}
