package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import flipboard.activities.ContentDrawerActivity;
import flipboard.app.ExampleUser;
import flipboard.app.TestFlipboardApplication;
import flipboard.app.Views;
import flipboard.app.Wait;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TocGridFragmentTest {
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

    static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Section section : FlipboardManager.instance.user.sections) {
            titles.add(section.getTitle());
        }
        return titles;
    }

    void drop(String title, float x, float y) {
        assertTrue(Views.withText(root, title).performLongClick());
        long now = SystemClock.uptimeMillis();
        fragment.gridView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Wait.until(() -> !fragment.gridView.dragging);
    }

    @Test
    public void dropOnATileMovesTheSectionAndOnTheTrashRemovesIt() {
        int[] tile = new int[2];
        int[] grid = new int[2];
        Views.withText(root, "Technology").getLocationInWindow(tile);
        fragment.gridView.getLocationInWindow(grid);
        drop("News", tile[0] - grid[0] + 10, tile[1] - grid[1] + 10);
        assertEquals(List.of("Cover Stories", "Technology", "News", "Twitter", "My Finds"), titles());

        drop("Technology", fragment.trashButton.getLeft() + 1, fragment.trashButton.getTop() + 1);
        assertEquals(List.of("Cover Stories", "News", "Twitter", "My Finds"), titles());
        Wait.until(() -> !Views.texts(root).contains("Technology"));
        assertFalse(fragment.hoverOverTrash);
    }

    @Test
    public void pullToRefreshUpdatesFromTheServerAndStopsTheSpinner() {
        int before = TestFlipboardApplication.server.requests("/v1/users/updateFeed").size();
        fragment.refreshLayout.setRefreshing(true);
        fragment.onRefresh();
        Wait.until(() -> !fragment.refreshLayout.isRefreshing());
        List<java.util.Map<String, String>> updates = TestFlipboardApplication.server.requests("/v1/users/updateFeed");
        assertEquals("true", updates.get(updates.size() - 1).get("userInitiated"));
        assertTrue(updates.size() > before);
        assertFalse(updates.get(updates.size() - 1).get("sections").contains("coverstories"));
        Wait.until(() -> Views.texts(root).contains("Rain expected over the weekend"));
        assertEquals("Rain expected over the weekend", FlipboardManager.instance.user.getSection("flipboard/topic%2Fnews").previewItem.title);
    }
}
