/*
 * Exercises the content drawer's section grid with the example user loaded. A before-step opens
 * the drawer and waits until a known tile is drawn. Drag tests fake a finger through the refresh
 * layout around the grid: at converts a tile's window position to grid-local coordinates, touch
 * sends one event, and drop waits for refresh to stop, presses, lets time pass for the long press,
 * then moves and lifts. Results are read back in order from the user's section list through
 * titles.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.app.ExampleUser;
import flipboard.app.TestFlipboardApplication;
import flipboard.app.Views;
import flipboard.app.Wait;
import flipboard.gui.FLDynamicGridView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TocGridFragmentTest {
    /**
     * Set by open before each test, together with the root view used to find tiles by text.
     */
    TocGridFragment fragment;
    View root;

    @Before
    public void open() {
        ExampleUser.load();
        ContentDrawerActivity activity = Robolectric.buildActivity(ContentDrawerActivity.class).setup().visible().get();
        fragment = (TocGridFragment) activity.getSupportFragmentManager().getFragments().get(0);
        root = activity.getWindow().getDecorView();
        Wait.until(() -> Views.texts(root).contains("Technology"));
    }

    /**
     * Reads titles from the user's section list, so order checks see the model and not only the
     * drawn tiles.
     */
    static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Section section : FlipboardManager.instance.user.sections) {
            titles.add(section.getTitle());
        }
        return titles;
    }

    void touch(int action, float x, float y) {
        // Down time and event time are both now; the event has one pointer and no meta state.
        long now = SystemClock.uptimeMillis();
        // Events go to the refresh layout, the grid's parent, so they pass through its
        // interception as a finger's would.
        fragment.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    int[] at(String title) {
        int[] tile = new int[2];
        int[] grid = new int[2];
        Views.withText(root, title).getLocationInWindow(tile);
        fragment.gridView.getLocationInWindow(grid);
        // Window coordinates minus the grid's origin give grid-local ones, and +10 moves inside
        // the tile's corner; a tile at (110, 300) with the grid at (100, 200) gives (20, 110).
        return new int[] {tile[0] - grid[0] + 10, tile[1] - grid[1] + 10};
    }

    /** A finger's long press on the tile, a drag, and the lift at (x, y), as the grid's parent passes them on. */
    void drop(String title, float x, float y) {
        // A drag starts only after refreshing has stopped and two seconds of main-looper work have
        // run.
        Wait.until(() -> !fragment.refreshLayout.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int[] from = at(title);
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Advancing one second with the finger down lets the long press fire and the drag begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the drag starts the trash button sits shifted left by half its width, checked
        // within one pixel.
        assertEquals(-fragment.trashButton.getWidth() / 2f, fragment.trashButton.getTranslationX(), 1);
        // A halfway move before the final one gives the grid a path to the target rather than one
        // jump.
        touch(MotionEvent.ACTION_MOVE, x, (from[1] + y) / 2);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Waiting for the drag flag to clear lets titles() read the settled order.
        Wait.until(() -> !fragment.gridView.dragging);
    }

    @Test
    public void dropOnATileMovesTheSectionAndOnTheTrashRemovesIt() {
        int[] tile = at("Technology");
        // Dropping News on Technology's tile puts News after Technology, as the expected order
        // shows.
        drop("News", tile[0], tile[1]);
        assertEquals(List.of("Cover Stories", "Technology", "News", "Twitter", "My Finds"), titles());

        // A point one pixel inside the trash button's top-left corner counts as over the trash,
        // which removes the section.
        drop("Technology", fragment.trashButton.getLeft() + 1, fragment.trashButton.getTop() + 1);
        assertEquals(List.of("Cover Stories", "News", "Twitter", "My Finds"), titles());
        Wait.until(() -> !Views.texts(root).contains("Technology"));
        // The hover state is reset after the drop on the trash.
        assertFalse(fragment.hoverOverTrash);
    }

    @Test
    public void theMenuOpensNotificationsProfileAndTheListOfEachSignedInService() {
        // Expected fragment_type for menu rows 0, 1 and 2; only row 2 carries a service id.
        int[] types = {1, 6, 4};
        for (int i = 0; i < 3; i++) {
            Views.withText(root, "Menu").performClick();
            // Requiring isShowing keeps each pass from reusing the previous pass's dismissed
            // dialog.
            Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
            // The menu holds four rows; only the first three are clicked.
            assertEquals(4, rows.getCount());
            rows.performItemClick(null, i, i);
            Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
            assertEquals(types[i], next.getIntExtra("fragment_type", 0));
            assertEquals(i == 2 ? "flipboard" : null, next.getStringExtra("service_id"));
        }
    }

    @Test
    public void theSharedWithYouSectionGetsNoTile() {
        // Opening notifications adds a sixth section to the user, yet the adapter must still list
        // five tiles.
        NotificationsFragment.startNotificationsActivity(fragment.getActivity());
        Robolectric.buildActivity(GenericFragmentActivity.class, shadowOf(fragment.getActivity()).getNextStartedActivity()).setup();
        Wait.until(() -> FlipboardManager.instance.user.sections.size() == 6);
        assertEquals(5, FLDynamicGridView.FLDynamicGridAdapter.getItems(fragment.gridView.adapter).size());
    }

    @Test
    public void pullToRefreshUpdatesFromTheServerAndStopsTheSpinner() {
        // Counting earlier requests separates this refresh from the ones made while opening.
        int before = TestFlipboardApplication.server.requests("/v1/users/updateFeed").size();
        // Setting the spinner first mirrors a pull, then onRefresh runs the update and must stop
        // it.
        fragment.refreshLayout.setRefreshing(true);
        fragment.onRefresh();
        Wait.until(() -> !fragment.refreshLayout.isRefreshing());
        List<java.util.Map<String, String>> updates = TestFlipboardApplication.server.requests("/v1/users/updateFeed");
        assertEquals("true", updates.get(updates.size() - 1).get("userInitiated"));
        assertTrue(updates.size() > before);
        // The user-initiated request leaves out the cover stories section.
        assertFalse(updates.get(updates.size() - 1).get("sections").contains("coverstories"));
        Wait.until(() -> Views.texts(root).contains("Rain expected over the weekend"));
        // The news section's preview item is taken from the refreshed feed and shown on its tile.
        assertEquals("Rain expected over the weekend", FlipboardManager.instance.user.getSection("flipboard/topic%2Fnews").previewItem.title);
    }
}
