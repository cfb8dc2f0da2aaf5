/*
 * Robolectric tests of SocialHelper's like action, section-link menu and linked spans, run in the
 * activity and section that ItemActionTestBase provides. setUp turns the shared item into a
 * twitter post by user 77. Dialogs are read back as FLAlertDialogFragment by tag after idling the
 * main looper, and their choices are made by calling the fragment's listener directly. Toasts are
 * read as FLToast text, and server-side results through TestFlipboardApplication.server.social.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import flipboard.app.ItemActionTestBase;
import flipboard.app.TestFlipboardApplication;
import flipboard.app.Wait;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.UserState;

import contentserver.HeldRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialHelperTest extends ItemActionTestBase {
    @Before
    public void setUp() {
        // userid 77 matches authorLink's remoteid flipboard/user/77, and the author names are the
        // ones the mute prompts show.
        item.service = "twitter";
        item.userid = "77";
        item.authorUsername = "ann";
        item.authorDisplayName = "Ann";
    }

    FLAlertDialogFragment dialog(String tag) {
        // Idling the main looper first lets a dialog posted there be attached before the lookup;
        // findFragmentByTag gives null for a tag that is not there.
        shadowOf(Looper.getMainLooper()).idle();
        return (FLAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    String toast() {
        return ((FLToast) ShadowToast.getLatestToast()).getText().toString();
    }

    @Test
    public void likeItemOfflineWithoutAccountAndWithOne() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back after the offline check.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkManager.instance.checkConnectivity();
        // Offline, liking only shows a toast: the item set as liked stays liked.
        item.setLiked(true);
        SocialHelper.likeItem(item, activity, section);
        assertTrue(item.isLiked());
        assertEquals("No internet connection", toast());

        shadowOf(cm).setActiveNetworkInfo(online);
        NetworkManager.instance.checkConnectivity();
        // Back online, an unliked twitter item with no twitter account signed in brings up the
        // "login" dialog.
        item.setLiked(false);
        SocialHelper.likeItem(item, activity, section);
        assertEquals("Log in to Twitter to like this item.", dialog("login").message);

        signIn("twitter");
        // With a twitter account the item is liked locally at once, and the server records the
        // like for item-1 shortly after.
        SocialHelper.likeItem(item, activity, section);
        assertTrue(item.isLiked());
        Wait.until(() -> TestFlipboardApplication.server.social.isLiked(fm.user.uid, "item-1"));
        assertEquals("Favorited", toast());

        // Twitter forbids unliking: an error, and the item stays liked.
        SocialHelper.likeItem(item, activity, section);
        assertEquals("Twitter does not allow unliking items.", dialog("error_like").message);
        assertTrue(item.isLiked());
    }

    @Test
    public void likeFailureAtTheServerRestoresTheFlag() {
        signIn("facebook");
        item.service = "facebook";
        item.setLiked(true);
        // held.release is counted down below to let the held /v1/social/unlike answer through, so
        // the test can look at the item while the request is still pending.
        HeldRoutes held = new HeldRoutes(TestFlipboardApplication.server, "/v1/social/unlike");
        TestFlipboardApplication.server.social = held;
        SocialHelper.likeItem(item, activity, section); // an unlike of an item the server holds no like of
        // The unlike shows locally at once, before the server answers.
        assertFalse(item.isLiked());
        // Forces a collection while the answer is held; the restore that follows shows the pending
        // request still reaches its callback.
        System.gc(); // while the answer is held back
        held.release.countDown();
        // The server holds no like to remove, so the unlike fails; the flag is set back to liked
        // and a failure toast follows.
        Wait.until(item::isLiked);
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not unlike this item on Facebook.", toast());
    }

    FeedSectionLink authorLink() {
        FeedSectionLink link = new FeedSectionLink();
        link.remoteid = "flipboard/user/77";
        link.title = "Ann";
        link.username = "ann";
        return link;
    }

    /**
     * Opens the menu for authorLink on forItem and returns the labels of the "choose" dialog's
     * entries.
     */
    List<CharSequence> showMenu(FeedItem forItem) {
        SocialHelper.showSectionLinkMenu(activity, section, authorLink(), forItem, null);
        return Arrays.asList(dialog("choose").items);
    }

    void choose(int which) {
        FLAlertDialogFragment menu = dialog("choose");
        // Calls the menu's listener as a tap on entry which would, then idles so the dialog or
        // activity it starts is in place.
        menu.listener.onItemClick(menu, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void confirm(String tag) {
        FLAlertDialogFragment d = dialog(tag);
        d.listener.onPositiveClick(d);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sectionLinkMenuOpensMutesAndReports() {
        // A mutable section adds a "Mute Author in My Mag" choice to the menu.
        section.meta.mutable = true;
        assertEquals(List.of("View Profile", "Mute Author in My Mag", "Mute Author Everywhere"), showMenu(item));
        choose(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("flipboard/user/77", open.getStringExtra("sid"));
        // Viewing the profile also leaves the user holding a section for flipboard/user/77.
        assertTrue(fm.user.getSection("flipboard/user/77") != null);

        showMenu(item);
        choose(1);
        assertEquals("Hide posts from Ann on Twitter in My Mag?", dialog("mute").message);
        confirm("mute");
        UserState.Data muted = fm.user.userState.state.data;
        // Muting in My Mag stores the author under the section identifier magazine/42 and removes
        // the item from the section.
        assertEquals("Ann", muted.mutedAuthorsForSectionIdentifiers.get("magazine/42").get(0).authorDisplayName);
        assertFalse(section.items.contains(item));
        showMenu(item);
        choose(2);
        assertEquals("Hide posts from Ann on Twitter?", dialog("mute").message);
        confirm("mute");
        // Each "everywhere" mute adds one entry to mutedAuthors: 1 now, then 2 after the
        // non-mutable menu's "Mute Author" below.
        assertEquals(1, muted.mutedAuthors.size());

        section.meta.mutable = false;
        assertEquals(List.of("View Profile", "Mute Author"), showMenu(item));
        choose(1);
        assertEquals("Hide posts from Ann on Twitter?", dialog("mute").message);
        confirm("mute");
        assertEquals(2, muted.mutedAuthors.size());

        // Reporting another user's item hides it (not the item of the last share options), flags it
        // and mutes its author everywhere.
        item.service = "flipboard";
        section.items.add(item);
        // currentItem is also in the section and must still be there after the report, which
        // removes only the reported item.
        SocialHelper.currentItem = new FeedItem();
        section.items.add(SocialHelper.currentItem);
        assertEquals(List.of("View Profile", "Mute Author", "Report"), showMenu(item));
        choose(2);
        confirm("");
        assertEquals(List.of(SocialHelper.currentItem), section.items);
        assertEquals(3, muted.mutedAuthors.size());
        // The flag request reaches the server later, so it is waited for; its type is
        // "reportUser".
        Wait.until(() -> !TestFlipboardApplication.server.social.flags.isEmpty());
        assertEquals("reportUser", TestFlipboardApplication.server.social.flags.get(0).get("type"));

        // For an item posted by the signed-in user, Report is not offered.
        item.userid = fm.user.uid;
        assertEquals(List.of("View Profile", "Mute Author"), showMenu(item));
    }

    @Test
    public void setLinkedSpansLinksEachTitleOnceAndOpensItsSection() {
        FeedSectionLink tech = new FeedSectionLink();
        tech.title = "Tech";
        tech.remoteid = "topic/tech";
        FeedSectionLink absent = new FeedSectionLink();
        absent.title = "Sports";
        absent.remoteid = "topic/sports";
        TextView view = new TextView(activity);
        // Only titles found in the text get a span, and each gets one. Sports is absent, and Tech
        // gets a single span even though it appears twice.
        SocialHelper.setLinkedSpans(view, "Tech news from Tech Daily", List.of(tech, absent), null);
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // Start 15 is the "Tech" of "Tech Daily" ("Tech news from " is 15 characters), so the
        // first occurrence at 0 is not the one linked.
        assertEquals(15, text.getSpanStart(spans[0]));
        // Clicking the span opens that link's section, with its remoteid as the "sid" extra.
        spans[0].onClick(view);
        assertEquals("topic/tech", shadowOf(activity).getNextStartedActivity().getStringExtra("sid"));

        SocialHelper.setLinkedSpans(view, "Nothing linked", List.of(tech), null);
        // The new text replaces the old spans: "Nothing linked" has no title in it, so none of its
        // 14 characters is covered by a span.
        assertEquals(0, ((Spanned) view.getText()).getSpans(0, 14, ClickableSpan.class).length);
    }
}
