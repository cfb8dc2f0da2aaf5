package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.app.Wait;
import flipboard.gui.FLImageView;
import flipboard.gui.item.VideoDetailTabletView;
import flipboard.gui.item.VideoItemTablet;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionTabletActivityTest {
    final FlipboardManager fm = FlipboardManager.instance;
    final FeedItem launch = item("video", "Launch", "youtube", "video-1.png");
    final FeedItem dive = item("video", "Dive", null, "video-2.png");
    final FeedItem note = item("status", "Note", "twitter", null);

    static FeedItem item(String type, String title, String service, String imageName) {
        FeedItem item = new FeedItem();
        item.type = type;
        item.title = title;
        item.service = service;
        item.sourceURL = "https://www.youtube.com/watch?v=" + title;
        if (imageName != null) {
            item.image = new Image();
            item.image.largeURL = TestFlipboardApplication.server.url() + "/v1/static/" + imageName;
        }
        return item;
    }

    /** Opens the user's News section holding the test's items. */
    SectionTabletActivity openNews() {
        Wait.until(() -> fm.user.sections.size() == 2);
        Section news = fm.user.getSection("flipboard/topic%2Fnews");
        news.items.add(launch);
        news.items.add(dive);
        news.items.add(note);
        Intent intent = new Intent(fm.appContext, SectionTabletActivity.class).putExtra("sid", news.meta.remoteid);
        return Robolectric.buildActivity(SectionTabletActivity.class, intent).setup().get();
    }

    static VideoItemTablet page(SectionTabletActivity activity, FeedItem item) {
        for (int i = 0; i < activity.pager.getChildCount(); i++) {
            View page = activity.pager.getChildAt(i);
            if (page instanceof VideoItemTablet && ((VideoItemTablet) page).getItem() == item) {
                return (VideoItemTablet) page;
            }
        }
        throw new AssertionError("no page for " + item.title);
    }

    /** The view's image is drawn first, behind the others. */
    static FLImageView image(VideoItemTablet page) {
        return (FLImageView) page.getChildAt(0);
    }

    static int loadedWidth(FLImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void videoPagesBindImageAndAttributionAndReleaseTheImageWhenPagedAway() {
        SectionTabletActivity activity = openNews();
        VideoItemTablet first = page(activity, launch);
        VideoItemTablet second = page(activity, dive);
        Wait.until(() -> loadedWidth(image(first)) == 48 && loadedWidth(image(second)) == 32);
        assertEquals("youtube", text(first, R.id.attribution_service_info));
        // An item without a service is attributed to its section's.
        assertEquals("flipboard", text(second, R.id.attribution_service_info));

        FLImageView loaded = image(first);
        activity.pager.setCurrentItem(1, false);
        assertNotSame(loaded, image(first));
        assertEquals(-1, first.indexOfChild(loaded));
        assertNull(image(first).getDrawable());

        activity.pager.setCurrentItem(0, false);
        Wait.until(() -> loadedWidth(image(first)) == 48);
    }

    @Test
    public void whileTheUserMovesThePagesTheNeighboursShow() {
        SectionTabletActivity activity = openNews();
        activity.pager.setCurrentItem(1, false);
        VideoItemTablet first = page(activity, launch);
        assertNull(image(first).getDrawable());
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        Wait.until(() -> loadedWidth(image(first)) == 48);
    }

    @Test
    public void tapOnVideoShowsItsDetailUntilBack() {
        SectionTabletActivity activity = openNews();
        page(activity, launch).performClick();
        VideoDetailTabletView detail = activity.detailView;
        assertSame(launch, detail.getItem());
        assertEquals("Launch", text(detail, R.id.title));
        assertEquals("www.youtube.com", text(detail, R.id.subtitle));
        FLImageView image = detail.findViewById(R.id.image);
        Wait.until(() -> image.getVisibility() == View.VISIBLE);
        assertEquals(48, loadedWidth(image));

        activity.onBackPressed();
        assertNull(detail.getParent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lateImageLoadForAnItemTheDetailNoLongerShowsStaysHidden() {
        SectionTabletActivity activity = openNews();
        page(activity, launch).performClick();
        FLImageView image = activity.detailView.findViewById(R.id.image);
        // The load listener takes the image view's tag for the item it stands for.
        image.setTag(dive);
        Wait.until(() -> loadedWidth(image) == 48);
        assertEquals(View.INVISIBLE, image.getVisibility());
    }

    @Test
    public void sectionTheUserLacksIsMadeFromTheSidAndFetched() {
        Wait.until(() -> fm.user.sections.size() == 2);
        String sid = "flipboard/topic%2Ftechnology-videos";
        Intent intent = new Intent(fm.appContext, SectionTabletActivity.class).putExtra("sid", sid);
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class, intent).setup().get();
        assertEquals(sid, activity.section.meta.remoteid);
        Wait.until(() -> activity.pager.getAdapter().getCount() == 1);
        assertEquals("Inside a chip factory", page(activity, activity.section.items.get(0)).getItem().title);
        assertEquals(2, fm.user.sections.size());
    }
}
