/*
 * Robolectric tests of the tablet section pager. The first group appends three hand-built items to
 * the user's news section and opens it. They check that each video page loads its own image, which
 * is told apart by bitmap width, and that the image is released when the page moves away and
 * reloaded when it returns or while dragging. They also cover tap-to-detail and back, and opening
 * a section the user lacks. The second group loads the example user through open(sid) and uses
 * long-press menus, share options, cover promotion, mark-read requests and flagging against the
 * test server's social routes. share() and longPress() are also used by ReportIssueActivityTest to
 * reach Report a Bug.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import flipboard.app.CurrentManager;
import flipboard.app.ExampleUser;
import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.app.Views;
import flipboard.app.Wait;
import flipboard.gui.FLImageView;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.item.VideoDetailTabletView;
import flipboard.gui.item.VideoItemTablet;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

import contentserver.HeldRoutes;
import contentserver.SocialRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionTabletActivityTest {
    /**
     * Shared singleton, so items added to its news section persist for the activity being built.
     */
    final FlipboardManager fm = FlipboardManager.instance;
    /**
     * "Launch" has its own service and image, "Dive" has an image but no service, and "Note" is a
     * status with no image, so it gets no video page.
     */
    final FeedItem launch = item("video", "Launch", "youtube", "video-1.png");
    final FeedItem dive = item("video", "Dive", null, "video-2.png");
    final FeedItem note = item("status", "Note", "twitter", null);

    static FeedItem item(String type, String title, String service, String imageName) {
        FeedItem item = new FeedItem();
        item.type = type;
        item.id = item.title = title;
        item.service = service;
        item.sourceURL = "https://www.youtube.com/watch?v=" + title;
        // Only items given an image name get an Image, whose large URL is served from the test
        // server's static path.
        if (imageName != null) {
            item.image = new Image();
            item.image.largeURL = TestFlipboardApplication.server.url() + "/v1/static/" + imageName;
        }
        return item;
    }

    /** Opens the user's News section holding the test's items. */
    SectionTabletActivity openNews() {
        // Items are appended to whatever the section already holds, after the user's two sections
        // have loaded.
        Wait.until(() -> fm.user.sections.size() == 2);
        Section news = fm.user.getSection("flipboard/topic%2Fnews");
        news.items.add(launch);
        news.items.add(dive);
        news.items.add(note);
        // The section is identified by its remote id in the "sid" extra.
        Intent intent = new Intent(fm.appContext, SectionTabletActivity.class).putExtra("sid", news.meta.remoteid);
        return Robolectric.buildActivity(SectionTabletActivity.class, intent).setup().get();
    }

    static VideoItemTablet page(SectionTabletActivity activity, FeedItem item) {
        // Only page views currently attached to the pager are searched, and items are compared by
        // identity; an item with no attached page fails the test.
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

    /**
     * Returns 0 while nothing or a non-bitmap is drawn; the served images are 48 and 32 pixels
     * wide, so the width shows which one loaded.
     */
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
        // Both neighbouring pages load, each with its own item's image.
        Wait.until(() -> loadedWidth(image(first)) == 48 && loadedWidth(image(second)) == 32);
        assertEquals("youtube", text(first, R.id.attribution_service_info));
        // An item without a service is attributed to its section's.
        assertEquals("flipboard", text(second, R.id.attribution_service_info));

        // The loaded view is kept to prove it is removed from the page rather than cleared in
        // place.
        FLImageView loaded = image(first);
        // Moving to page 1 without animation makes page 0 release its image, leaving a new, empty
        // image view as child 0.
        activity.pager.setCurrentItem(1, false);
        assertNotSame(loaded, image(first));
        assertEquals(-1, first.indexOfChild(loaded));
        assertNull(image(first).getDrawable());

        activity.pager.setCurrentItem(0, false);
        // Returning to page 0 loads the image again into the new view.
        Wait.until(() -> loadedWidth(image(first)) == 48);
    }

    @Test
    public void whileTheUserMovesThePagesTheNeighboursShow() {
        SectionTabletActivity activity = openNews();
        // Once the user is on page 1, page 0's image has been released.
        activity.pager.setCurrentItem(1, false);
        VideoItemTablet first = page(activity, launch);
        assertNull(image(first).getDrawable());
        // The dragging state alone is enough to make the off-screen neighbour load again.
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        Wait.until(() -> loadedWidth(image(first)) == 48);
    }

    @Test
    public void tapOnVideoShowsItsDetailUntilBack() {
        SectionTabletActivity activity = openNews();
        // Tapping a video page opens the detail view for that item, with the title and the URL's
        // host.
        page(activity, launch).performClick();
        VideoDetailTabletView detail = activity.detailView;
        assertSame(launch, detail.getItem());
        assertEquals("Launch", text(detail, R.id.title));
        assertEquals("www.youtube.com", text(detail, R.id.subtitle));
        FLImageView image = detail.findViewById(R.id.image);
        // The image stays hidden until its load completes, then is shown at the source width.
        Wait.until(() -> image.getVisibility() == View.VISIBLE);
        assertEquals(48, loadedWidth(image));

        // Back removes the detail view and keeps the activity open.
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
        // The launch image still decodes at width 48, but because the tag names another item it
        // stays INVISIBLE.
        Wait.until(() -> loadedWidth(image) == 48);
        assertEquals(View.INVISIBLE, image.getVisibility());
    }

    @Test
    public void sectionTheUserLacksIsMadeFromTheSidAndFetched() {
        Wait.until(() -> fm.user.sections.size() == 2);
        // This sid is not among the user's sections.
        String sid = "flipboard/topic%2Ftechnology-videos";
        Intent intent = new Intent(fm.appContext, SectionTabletActivity.class).putExtra("sid", sid);
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class, intent).setup().get();
        assertEquals(sid, activity.section.meta.remoteid);
        // The section is built from the sid and fetched, ending with a single item.
        Wait.until(() -> activity.pager.getAdapter().getCount() == 1);
        assertEquals("Inside a chip factory", page(activity, activity.section.items.get(0)).getItem().title);
        // The user still has two sections, so the fetched section is not added to them.
        assertEquals(2, fm.user.sections.size());
    }

    /** Opens the example user's section as the TOC grid does, once its first page is in. */
    SectionTabletActivity open(String sid) {
        // The example user replaces the loaded user, so sections are looked up by sid afterwards.
        ExampleUser.load();
        CurrentManager.set(SocialHelper.class, "manager");
        Intent intent = fm.user.getSection(sid).createIntent(fm.appContext, null);
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class, intent).setup().get();
        // Returns only once the pager has pages and the config's service list has loaded.
        Wait.until(() -> activity.pager.getAdapter().getCount() > 0 && fm.getConfigSetting().services != null);
        return activity;
    }

    /** Long-presses the page shown and picks the entry of its menu with this title. */
    static void longPress(SectionTabletActivity activity, String entry) {
        // The page is found by the current item's title and long-pressed; the menu is the latest
        // AlertDialog.
        Views.withText(activity.pager, activity.section.items.get(activity.pager.getCurrentItem()).title).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // Entries are matched by their full text, then clicked and the looper idled so the
            // choice runs; no match fails the test.
            if (entry.equals(entries.getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + entry);
    }

    static ItemShareOptionsFragment share(SectionTabletActivity activity) {
        longPress(activity, "Share…");
        // Share options are a fragment found by the tag "item_share_options".
        return (ItemShareOptionsFragment) activity.getSupportFragmentManager().findFragmentByTag("item_share_options");
    }

    /** Flags the item shown through its share options. */
    static FeedItem flag(SectionTabletActivity activity) {
        // The item is read before flagging, since flagging takes it off the screen.
        FeedItem item = activity.section.items.get(activity.pager.getCurrentItem());
        ItemShareOptionsFragmentTest.tapRow(share(activity), "option_flag_inappropriate");
        FLAlertDialogFragment confirm = (FLAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("flag");
        // Confirmation goes through the dialog fragment's listener directly rather than a button.
        confirm.listener.onPositiveClick(confirm);
        return item;
    }

    @Test
    public void longPressLikesUnlikesAndOpensShareOptionsWithAFacebookAccountOutsideMagazines() {
        SectionTabletActivity activity = open("flipboard/topic%2Fnews");
        // A facebook account is added only to the in-memory user.
        Account facebook = new Account();
        facebook.service = "facebook";
        fm.user.accounts.add(facebook);
        longPress(activity, "Like");
        // Like and Unlike are checked against the server's social record for the current user and
        // "news-1".
        Wait.until(() -> social().isLiked(fm.user.uid, "news-1"));
        longPress(activity, "Unlike");
        Wait.until(() -> !social().isLiked(fm.user.uid, "news-1"));
        assertTrue(share(activity).getDialog().isShowing());
    }

    static SocialRoutes social() {
        return TestFlipboardApplication.server.social;
    }

    @Test
    public void shippedMagazineOffersEachRowAndTakesACover() {
        // Opens a magazine section, where the share options offer magazine rows such as set as
        // cover and remove.
        SectionTabletActivity activity = open("flipboard/magazine%2Fmine");
        assertEquals("mine-1", activity.section.tocItem.mainItem.id);
        ItemShareOptionsFragment options = share(activity);
        // The share list adapter exposes its rows as option keys.
        assertTrue(((ItemShareOptionsFragment$ItemListAdapter) ItemShareOptionsFragmentTest.list(options).getAdapter()).options.containsAll(List.of(
                "option_mark_unread", "option_read_later", "option_promote_to_cover", "option_remove_from_magazine",
                "option_flag_inappropriate", "option_view_on_web", "option_save_image_to_disk")));
        options.dismiss();
        // The cover is promoted from the second page, so a different item must become the main
        // item.
        activity.pager.setCurrentItem(1, false);
        options = share(activity);
        boolean[] refreshed = {false};
        // The section's runnable flips this flag when the section refreshes.
        activity.section.setRunnable(() -> refreshed[0] = true);
        // The stand-in answers the refresh that Set as Cover starts before it records the promotion.
        HeldRoutes held = new HeldRoutes(TestFlipboardApplication.server, "/v1/curator/promoteToCover");
        // Requests to promoteToCover are held until the latch is released, so the refresh is seen
        // before the cover is recorded.
        TestFlipboardApplication.server.social = held;
        ItemShareOptionsFragmentTest.tapRow(options, "option_promote_to_cover");
        Wait.until(() -> refreshed[0]);
        // Releasing the held request lets the server record the promotion for this magazine.
        held.release.countDown();
        Wait.until(() -> "mine-2".equals(social().covers.get("flipboard/magazine%2Fmine")));
        // The section's TOC item now names the promoted item as main.
        assertEquals("mine-2", activity.section.tocItem.mainItem.id);
    }

    @Test
    public void eachPageShownIsMarkedRead() {
        SectionTabletActivity activity = open("flipboard/topic%2Fnews");
        activity.pager.setCurrentItem(1, false);
        // One markRead request is sent per page shown: the first page on open, then page 1.
        Wait.until(() -> TestFlipboardApplication.server.requests("/v1/social/markRead").size() == 2);
        assertEquals("news-2", TestFlipboardApplication.server.requests("/v1/social/markRead").get(1).get("oid"));
    }

    @Test
    public void flaggedItemLeavesTheScreenWithItsMessageAndStaysOutWithAMutedAuthorsWhenFetchedAgain() {
        SectionTabletActivity activity = open("flipboard/topic%2Fnews");
        // Flagging hides the item with a toast and, once the server records it, counts as flagged.
        flag(activity);
        assertEquals("This item has been hidden.", ((FLToast) ShadowToast.getLatestToast()).getText().toString());
        activity.pager.setCurrentItem(1, false);

        // Muting the first remaining item's author sends one updateState request.
        fm.user.muteAuthor(activity.section.items.get(0), null);
        Wait.until(() -> social().isFlagged("news-1") && TestFlipboardApplication.server.requests("/v1/users/updateState").size() == 1);
        boolean[] fetched = {false};
        // refresh fetches the section again; afterwards only one item's text is on the pager,
        // because the flagged item and the muted author's items stay out.
        activity.section.refresh(() -> fetched[0] = true);
        Wait.until(() -> fetched[0]);
        assertEquals(List.of("Museum reopens after repairs"), Views.texts(activity.pager));
    }
}
