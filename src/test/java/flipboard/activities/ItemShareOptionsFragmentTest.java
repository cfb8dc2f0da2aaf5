/*
 * Drives the item share options sheet through SocialHelper.showItemShareOptions. For each share
 * target and menu row, it checks what the action stores, starts, shows or sends to the test
 * server. The helpers open the sheet and idle the main looper, read the grid of targets from the
 * first list row, and tap targets, rows or a dialog's positive button directly. Server side
 * effects complete later, so they are awaited with Wait.until. The test listens for ItemHidden
 * events on the user's event bus and resets the static China flag after each test.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import flipboard.app.ItemActionTestBase;
import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.app.Wait;
import flipboard.gui.FLGridView;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.ShareDialogFragment;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

import contentserver.SocialRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ItemShareOptionsFragmentTest extends ItemActionTestBase {
    /**
     * Filled by onItemHidden in the order the events arrive; the tests read the first entry.
     */
    final List<SectionFragment.ItemHidden> hidden = new ArrayList<>();

    @Subscribe
    public void onItemHidden(SectionFragment.ItemHidden event) {
        hidden.add(event);
    }

    @Before
    public void setUp() {
        // Gives the item a title, a link and a service, and allows link sharing; the share intents
        // and saved entries below are checked against these values.
        item.title = "A Title";
        item.sourceURL = "https://news.example/a";
        item.service = "flipboard";
        item.canShareLink = true;
        // Registered so that onItemHidden hears the events posted by the flag and remove rows.
        fm.user.eventBus.register(this);
    }

    @After
    public void tearDown() {
        fm.user.eventBus.unregister(this);
        // isChinaBuild is static, so it must be reset here or it would carry over into the next
        // test.
        FlipboardManager.isChinaBuild = false;
    }

    ItemShareOptionsFragment show() {
        SocialHelper.showItemShareOptions(activity, section, item);
        // Idling runs the pending fragment transaction; without it, the tag lookup below would
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        return (ItemShareOptionsFragment) activity.getSupportFragmentManager().findFragmentByTag("item_share_options");
    }

    static ListView list(ItemShareOptionsFragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.selections_list);
    }

    static FLGridView grid(ItemShareOptionsFragment fragment) {
        ListView list = list(fragment);
        // The grid of share targets is the view of the list's first row, not a direct child of the
        // fragment.
        return (FLGridView) list.getAdapter().getView(0, null, list).findViewById(R.id.grid_view);
    }

    static List<String> targets(FLGridView grid) {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ItemShareOptionsFragment$AccountItem a = (ItemShareOptionsFragment$AccountItem) grid.getAdapter().getItem(i);
            // For example, a signed-in Facebook account yields "service_signed_in:facebook", while
            // a target with no service, such as email, yields just "email".
            types.add(a.service != null ? a.type + ":" + a.service.id : a.type.name());
        }
        return types;
    }

    static void tapTarget(FLGridView grid, int position) {
        // The view, position and row id are all given, with position reused as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapRow(ItemShareOptionsFragment fragment, String option) {
        ListView list = list(fragment);
        ItemShareOptionsFragment$ItemListAdapter adapter = (ItemShareOptionsFragment$ItemListAdapter) list.getAdapter();
        // Appends a row the current case would not list, so a test can run a row whose condition
        // the item does not meet. The row is then clicked at its new last index.
        if (!adapter.options.contains(option)) {
            adapter.options.add(option);
        }
        int position = adapter.options.indexOf(option);
        // Calls the adapter's click handler directly rather than clicking through the list view.
        adapter.onItemClick(list, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    DialogFragment dialog(String tag) {
        // Idles first so that a dialog shown by the previous step has been added before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    void positive(String tag) {
        FLAlertDialogFragment d = (FLAlertDialogFragment) dialog(tag);
        // Calls the listener the dialog was built with, just as its positive button would, without
        // touching the dialog's views.
        d.listener.onPositiveClick(d);
        shadowOf(Looper.getMainLooper()).idle();
    }

    SocialRoutes server() {
        return TestFlipboardApplication.server.social;
    }

    @Test
    public void showItemShareOptionsListsTargetsAndRowsForTheCase() {
        // Remembering "Facebook" while signed in to facebook puts that account first in the grid.
        fm.prefs.edit().putString("pref_service_id", "Facebook").apply();
        signIn("facebook");
        // A read item that can be unread adds option_mark_unread at the end of the rows.
        item.isRead = item.canRead = item.canUnread = true;
        ItemShareOptionsFragment fragment = show();
        assertTrue(fragment.getDialog().isShowing());
        assertEquals(List.of("service_signed_in:facebook", "email", "service_not_signed_in:twitter", "other_apps"), targets(grid(fragment)));
        ItemShareOptionsFragment$ItemListAdapter rows = (ItemShareOptionsFragment$ItemListAdapter) list(fragment).getAdapter();
        assertEquals(List.of("option_accounts", "option_add_to_magazine", "option_view_on_web", "option_flag_inappropriate", "option_report_bug", "option_debug", "option_mark_unread"), rows.options);

        // China build, nothing remembered, own magazine with an image item and a read-later account.
        fragment.dismiss();
        // Dropping the remembered service returns the grid to its default order for this build.
        fm.prefs.edit().remove("pref_service_id").apply();
        FlipboardManager.isChinaBuild = true;
        signIn("pocket");
        Magazine magazine = new Magazine();
        // Matching the section's remoteid makes this magazine one of the user's own. Together with
        // the magazineTarget, the image and the pocket account, the expected rows gain remove from
        // magazine, promote to cover, save image and read later.
        magazine.remoteid = section.meta.remoteid;
        fm.user.getMagazines().add(magazine);
        section.meta.magazineTarget = "target";
        item.image = new Image();
        item.image.largeURL = "/v1/static/images/photo.png";
        fragment = show();
        // The WeChat targets lead in the China build. Facebook is still signed in from the first
        // half, and with nothing remembered, email now comes after twitter.
        assertEquals(List.of("wechat_chat", "wechat_stream", "service_signed_in:facebook", "service_not_signed_in:twitter", "email", "other_apps"), targets(grid(fragment)));
        rows = (ItemShareOptionsFragment$ItemListAdapter) list(fragment).getAdapter();
        assertEquals(List.of("option_accounts", "option_add_to_magazine", "option_remove_from_magazine", "option_promote_to_cover",
                "option_save_image_to_disk", "option_read_later", "option_view_on_web", "option_flag_inappropriate", "option_report_bug", "option_debug", "option_mark_unread"), rows.options);
    }

    @Test
    public void eachTargetStoresItselfAndRunsItsAction() {
        signIn("facebook");
        ItemShareOptionsFragment fragment = show();
        FLGridView grid = grid(fragment);

        tapTarget(grid, 0); // email
        // The tap stores the target's id, closes the sheet and starts a chooser that wraps an
        // email intent.
        assertEquals("email", fm.prefs.getString("pref_service_id", null));
        assertFalse(fragment.isAdded());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("Post: A Title", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("https://news.example/a"));

        // The remembered email now leads the grid, which moves the signed-in facebook account to
        // index 1.
        grid = grid(show());
        assertEquals("email", targets(grid).get(0));
        tapTarget(grid, 1); // signed-in facebook
        // The stored value is the capitalised "Facebook", unlike the lowercase account id carried
        // in the compose intent.
        assertEquals("Facebook", fm.prefs.getString("pref_service_id", null));
        org.robolectric.shadows.ShadowActivity.IntentForResult compose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ComposeActivity.class.getName(), compose.intent.getComponent().getClassName());
        assertEquals(2, compose.requestCode);
        assertEquals("facebook", compose.intent.getStringExtra("flipboard.extra.selectedAccount"));
        assertEquals("item-1", compose.intent.getStringExtra("flipboard.extra.reference"));
        assertEquals("post", compose.intent.getStringExtra("flipboard.extra.reference.type"));
        // magazine/42 is the id of the section supplied by the base class.
        assertEquals("magazine/42", compose.intent.getStringExtra("extra_section_id"));

        // With Facebook remembered, the order is facebook, email, twitter, other apps, as in the
        // first test, so index 2 is twitter.
        grid = grid(show());
        tapTarget(grid, 2); // twitter, not signed in: log in, then compose
        // The target is stored before the login prompt has even been answered.
        assertEquals("Twitter", fm.prefs.getString("pref_service_id", null));
        positive("login");
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("twitter", login.intent.getStringExtra("service"));
        // The account must exist before the result is delivered, because compose is started from
        // that login result.
        signIn("twitter");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        compose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("twitter", compose.intent.getStringExtra("flipboard.extra.selectedAccount"));

        grid = grid(show());
        // The last grid cell is always other apps, whatever the number of targets.
        tapTarget(grid, grid.getAdapter().getCount() - 1); // other apps
        // Choosing other apps is not remembered, so the earlier Twitter choice stays.
        assertEquals("Twitter", fm.prefs.getString("pref_service_id", null));
        ShareDialogFragment share = (ShareDialogFragment) dialog("share");
        // The share dialog receives the item's link as an argument.
        assertEquals("https://news.example/a", share.getArguments().getString("flipboard.extra.reference.link"));
    }

    @Test
    public void markUnreadAndFlagReachTheServer() {
        // isRead is set so the row has something to undo.
        item.isRead = true;
        tapRow(show(), "option_mark_unread");
        // The flag changes locally at once; the server call is awaited separately.
        assertFalse(item.isRead);
        Wait.until(() -> server().isUnread(fm.user.uid, "item-1"));

        tapRow(show(), "option_flag_inappropriate");
        // Flagging first asks for confirmation in the "flag" dialog.
        positive("flag");
        // The item's removal and the ItemHidden event are checked right after confirming, without
        // waiting for the server.
        assertFalse(section.items.contains(item));
        assertSame(item, hidden.get(0).item);
        assertEquals(R.string.item_hidden_message, hidden.get(0).messageId);
        Wait.until(() -> !server().flags.isEmpty());
        // The server records each flag's fields; type and oid are checked on the first one.
        assertEquals("inappropriate", server().flags.get(0).get("type"));
        assertEquals("item-1", server().flags.get(0).get("oid"));
    }

    @Test
    public void setAsCoverChangesTheSectionAndTellsObservers() {
        // A tocItem must exist because the row sets its mainItem.
        section.tocItem = new FeedItem();
        List<Section.Message> messages = new ArrayList<>();
        // Records, in order, each message a section observer receives.
        section.addObserver((s, message, arg) -> messages.add(message));
        tapRow(show(), "option_promote_to_cover");
        assertSame(item, section.tocItem.mainItem);
        // The refresh that follows tells its own end later.
        assertEquals(List.of(Section.Message.NEW_TOC_ITEM, Section.Message.END_UPDATE), messages.subList(0, 2));
        // The activity also keeps the new cover item.
        assertSame(item, activity.coverItem);
        // The server maps the section id to the id of the promoted item.
        Wait.until(() -> "item-1".equals(server().covers.get("magazine/42")));
    }

    @Test
    public void readLaterSavesWithAServiceOrAsksToLogIn() {
        // With no read-later account signed in, the row first asks in the "read_later" dialog.
        tapRow(show(), "option_read_later");
        positive("read_later");
        // Confirming starts ReadLaterActivity for a result with request code 1, and keeps the item
        // on the activity for when that screen returns.
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReadLaterActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);
        assertSame(item, activity.pendingReadLaterItem);

        // With pocket signed in, the same row saves directly without a dialog.
        signIn("pocket");
        tapRow(show(), "option_read_later");
        Wait.until(() -> !server().saved.isEmpty());
        // The saved entry carries the service, the item's link and its title.
        assertEquals(Map.of("service", "pocket", "url", "https://news.example/a", "title", "A Title"), server().saved.get(0));
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        // Once the save completes, a toast names the service.
        assertEquals("Saved to Pocket", ((FLToast) ShadowToast.getLatestToast()).getText().toString());
    }

    @Test
    public void viewOnWebSaveImageAndDebugRowsOpenTheirScreens() {
        // The row opens the item's link with ACTION_VIEW.
        tapRow(show(), "option_view_on_web");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://news.example/a", web.getDataString());

        item.image = new Image();
        item.image.largeURL = "/v1/static/images/photo.png";
        tapRow(show(), "option_save_image_to_disk");
        // The file is named after the URL's last path segment, photo.png, and placed in the app's
        // external pictures directory.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.png");
        Wait.until(saved::isFile);
        assertEquals("Image saved", ((FLToast) ShadowToast.getLatestToast()).getText().toString());

        // The debug row opens JsonExplorer with the item's id.
        tapRow(show(), "option_debug");
        Intent json = shadowOf(activity).getNextStartedActivity();
        assertEquals(JsonExplorer.class.getName(), json.getComponent().getClassName());
        assertEquals("item-1", json.getStringExtra("feedItemId"));
    }

    @Test
    public void removeFromMagazineHidesTheItemOrSaysItFailed() {
        // Seeds the server feed for magazine/42 with only item-1, so the removal has something to
        // delete.
        TestFlipboardApplication.server.sectionRoutes.setFeed("magazine/42", "[{\"id\": \"item-1\"}]");
        tapRow(show(), "option_remove_from_magazine");
        // Removal waits for the server's answer, so the test awaits the ItemHidden event.
        Wait.until(() -> !hidden.isEmpty());
        assertEquals(R.string.item_removed_message, hidden.get(0).messageId);
        assertFalse(section.items.contains(item));
        // The magazine's feed on the server is now empty.
        assertTrue(TestFlipboardApplication.server.sectionRoutes.feeds.get("magazine/42").isEmpty());

        // item-1 is no longer on the server, so this second removal is expected to fail and show
        // the error toast.
        tapRow(show(), "option_remove_from_magazine");
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not remove the item.", ((FLToast) ShadowToast.getLatestToast()).getText().toString());
    }
}
