/*
 * Opens the notifications screen as the app does and checks how the fragment groups, pages,
 * refreshes and opens notifications fetched from the content server, as well as its prompt for an
 * anonymous user. Most tests load the example user first. Some replace the notifications feed on
 * the server before that, so the first fetch returns their data. The open helper keeps the built
 * activity in a field so that tests can inspect what taps start.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.SocialCardFragment;
import flipboard.app.ExampleUser;
import flipboard.app.TestFlipboardApplication;
import flipboard.app.Views;
import flipboard.app.Wait;
import flipboard.gui.FLToast;
import flipboard.model.ContentDrawerListItem;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    GenericFragmentActivity activity;

    NotificationsFragment open() {
        // A throwaway activity lets startNotificationsActivity build its real intent, which is
        // captured and used to build the screen under test.
        GenericFragmentActivity from = Robolectric.buildActivity(GenericFragmentActivity.class).setup().get();
        NotificationsFragment.startNotificationsActivity(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        activity = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().visible().get();
        // At first the notifications fragment is the only fragment.
        return (NotificationsFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    static List<String> rows(NotificationsFragment fragment) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            // Collects the names of every adapter row, group headers included.
            rows.add(((ContentDrawerListItem) fragment.adapter.getItem(i)).getName());
        }
        return rows;
    }

    @Test
    public void itemsArriveInTheSharedAndOtherGroupsAndTapsOpenThem() {
        ExampleUser.load();
        // Opening the screen marks the notifications as read: the unread count goes from 3 to 0.
        assertEquals(3, FlipboardManager.instance.user.unreadNotificationCount);
        NotificationsFragment fragment = open();
        assertEquals(0, FlipboardManager.instance.user.unreadNotificationCount);
        Wait.until(() -> rows(fragment).contains("Cleo followed you"));
        // The first page holds three notifications; the trailing row fetches the next when its type is asked.
        assertEquals(List.of("Shared With You", "Ana shared Weekend Reads with you", "Shared With You", "Notifications",
                "Ben liked your flip", "Cleo followed you"), rows(fragment).subList(0, 6));
        ((ContentDrawerListItem) fragment.adapter.getItem(6)).getItemType();
        Wait.until(() -> rows(fragment).contains("Dan liked your flip"));
        assertEquals(View.GONE, fragment.emptyStateText.getVisibility());
        // The view built for row 2 carries a loaded image.
        assertNotNull(((ImageView) fragment.adapter.getView(2, null, fragment.listView).findViewById(flipboard.app.R.id.section_image_view)).getDrawable());

        // Row 5, a follow notification, starts the section of the user who followed.
        fragment.listView.performItemClick(null, 5, 5);
        assertEquals("flipboard/user%2Fcleo", shadowOf(activity).getNextStartedActivity().getStringExtra("sid"));
        // Row 4, a like on a flip, starts no activity; instead a SocialCardFragment is added for
        // the flip and its magazine, hence the wait for a second fragment.
        fragment.listView.performItemClick(null, 4, 4);
        Wait.until(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        SocialCardFragment card = (SocialCardFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals("flip-7", card.item.id);
        assertEquals("flipboard/magazine%2Fmine", card.section.meta.remoteid);
    }

    @Test
    public void aSecondRefreshWithTheSameTopItemShowsTheLoadedToast() {
        ExampleUser.load();
        NotificationsFragment fragment = open();
        Wait.until(() -> fragment.adapter.getCount() > 0);
        // setRefreshing(true) imitates the swipe before onRefresh, so the test can wait for the
        // spinner to stop.
        fragment.swipeRefreshLayout.setRefreshing(true);
        fragment.onRefresh();
        Wait.until(() -> ShadowToast.getLatestToast() != null && !fragment.swipeRefreshLayout.isRefreshing());
        // The refresh returns the same top item as the first load, which is reported by this
        // toast.
        assertEquals("No new notifications", ((FLToast) ShadowToast.getLatestToast()).getText());
    }

    @Test
    public void noItemsShowTheEmptyState() {
        // The feed is set before the user loads, so the first fetch gets an empty list.
        TestFlipboardApplication.server.sectionRoutes.setFeed("auth/flipboard/notifications", "[]");
        ExampleUser.load();
        NotificationsFragment fragment = open();
        Wait.until(() -> fragment.emptyStateText.getVisibility() == View.VISIBLE);
        assertEquals("No notifications yet", fragment.emptyStateText.getText().toString());
    }

    @Test
    public void aNotificationWithReferrersButNoSectionLinkOpensNothing() {
        // A like whose referred item carries no section link.
        TestFlipboardApplication.server.sectionRoutes.setFeed("auth/flipboard/notifications", "[{\"id\":\"note-5\",\"type\":\"notification\","
                + "\"notificationType\":\"like\",\"title\":\"Eve liked your flip\",\"referredByItems\":[{\"id\":\"flip-9\",\"type\":\"post\"}]}]");
        ExampleUser.load();
        NotificationsFragment fragment = open();
        Wait.until(() -> rows(fragment).contains("Eve liked your flip"));
        int row = rows(fragment).indexOf("Eve liked your flip");
        fragment.listView.performItemClick(null, row, row);
        // Tapping it adds no fragment and starts no activity.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anonymousUserSeesTheSignInPromptUntilAnAccountIsCreated() {
        // Waits for the start's own load, so the screen opens for the anonymous user.
        Wait.until(() -> FlipboardManager.instance.user.isReady());
        NotificationsFragment fragment = open();
        View root = activity.getWindow().getDecorView();
        assertTrue(Views.texts(root).contains("No notifications yet"));
        // withText returns the clickable tile that holds the text, so performClick reaches its
        // listener.
        Views.withText(root, "Create Account").performClick();
        assertEquals(ServiceLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ExampleUser.load();
        // Loading a user while the screen is open replaces the prompt with the fetched
        // notifications.
        Wait.until(() -> Views.texts(root).contains("Cleo followed you"));
        assertNotNull(fragment.listView);
    }
}
