/*
 * Tests the bound messenger service and the feed content provider as an outside app would use
 * them. The client messenger's handler stores each reply's data bundle on the main looper, and
 * awaitReply(n) waits until n replies exist and returns the n-th. bindAndRegister binds the
 * service and registers the client with a package name and version before every test; askFor then
 * sends a feed request with a fixed token, and query reads the provider with category, language,
 * country and type as selection arguments. Timeouts are driven by idling the main looper for the
 * handler's timeout.
 */
package flipboard.remoteservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import flipboard.app.TestFlipboardApplication;
import flipboard.app.Usage;
import flipboard.app.Wait;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessengerServiceTest {
    /**
     * Replies in arrival order; awaitReply indexes them from one.
     */
    final List<Bundle> replies = new ArrayList<>();
    final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(msg.getData());
        }
    });
    Messenger service;

    @Before
    public void bindAndRegister() throws RemoteException {
        Wait.until(() -> FlipboardManager.instance.user.isReady());
        // Wrapping the binder from onBind in a Messenger gives the same send path a bound client
        // uses.
        service = new Messenger(Robolectric.setupService(MessengerService.class).onBind(new Intent()));
        Bundle hello = new Bundle();
        // The package name is later sent to the server as apic with each feed fetch.
        hello.putString("AppPackageName", "com.example.reader");
        hello.putString("LibraryVersion", "1.2");
        send(MessengerService$IncomingHandler.MSG_REGISTER_CLIENT, hello);
    }

    void send(int what, Bundle data) throws RemoteException {
        Message msg = Message.obtain(null, what);
        // replyTo is how the service finds the client to answer.
        msg.replyTo = client;
        msg.setData(data);
        service.send(msg);
    }

    void askFor(String category, String locale, String type, String pageKey) throws RemoteException {
        Bundle request = new Bundle();
        request.putString("category", category);
        request.putString("locale", locale);
        request.putString("contentType", type);
        // The token is forwarded to the server as apit.
        request.putString("token", "tok-1");
        request.putString("pageKey", pageKey);
        send(MessengerService$IncomingHandler.MSG_GET_FEED, request);
    }

    Bundle awaitReply(int count) {
        Wait.until(() -> replies.size() >= count);
        // count is one-based, so count 1 returns the first reply.
        return replies.get(count - 1);
    }

    Cursor query(String... selectionArgs) {
        // The selection arguments carry the whole query; projection, selection and sort order are
        // null.
        return RuntimeEnvironment.getApplication().getContentResolver().query(FLFeedItemContentProvider.contentUri, null, null, selectionArgs, null);
    }

    @Test
    public void registeredClientGetsSuccessOnceSectionUpdated() throws RemoteException {
        askFor("news", "en-US", "ARTICLES", null);
        Bundle reply = awaitReply(1);
        assertTrue(reply.getBoolean("result"));
        // The response key joins category, country and type with underscores; the language part of
        // en-US is dropped.
        assertEquals("news_US_ARTICLES", reply.getString("responseKey"));
        Map<String, String> fetch = TestFlipboardApplication.server.requests("/v1/users/updateFeed").get(0);
        // The sid is encoded once more in the form: flipboard/topic%2Fnews-us becomes
        // flipboard%2Ftopic%252Fnews-us.
        assertEquals("flipboard%2Ftopic%252Fnews-us", fetch.get("sections"));
        assertEquals("com.example.reader", fetch.get("apic"));
        assertEquals("tok-1", fetch.get("apit"));
        Section section = RemoteServiceUtil.findSection("flipboard/topic%2Fnews-us");
        assertTrue(section.meta.isLibrarySection);
        assertEquals(3, section.items.size());
        // Idling past the timeout after success brings no second reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MessengerService$IncomingHandler.TIMEOUT_SECONDS));
        assertEquals(1, replies.size());
    }

    @Test
    public void loadMoreWithPageKeyFetchesMore() throws RemoteException {
        askFor("news", "en-US", "ARTICLES", null);
        awaitReply(1);
        // A page key of 3 asks for more; the fourth item comes from that page and the provider
        // then returns four rows.
        askFor("news", "en-US", "ARTICLES", "3");
        assertTrue(awaitReply(2).getBoolean("result"));
        assertEquals("3", TestFlipboardApplication.server.requests("/v1/users/updateFeed").get(1).get("pageKeys"));
        assertEquals("Library extends hours", RemoteServiceUtil.findSection("flipboard/topic%2Fnews-us").items.get(3).title);
        assertEquals(4, query("news", "en", "US", "ARTICLES").getCount());
    }

    @Test
    public void noNetworkGivesNoConnectivity() throws RemoteException {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, then checkConnectivity, makes the manager see no network before
        // the request.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkManager.instance.checkConnectivity();
        askFor("news", "en-US", "ARTICLES", null);
        Bundle reply = awaitReply(1);
        assertFalse(reply.getBoolean("result"));
        assertEquals("NO_NETWORK_CONNECTIVITY", reply.getString("errorMessage"));
    }

    @Test
    public void nothingInTimeGivesTimeoutOnlyToRegisteredClients() throws RemoteException {
        askFor("news", "en-US", "ARTICLES", null);
        // Idling to the timeout before the fetch finishes gives the TIMEOUT reply first; the
        // fetch's success still arrives as reply two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MessengerService$IncomingHandler.TIMEOUT_SECONDS));
        Bundle reply = awaitReply(1);
        assertEquals("TIMEOUT", reply.getString("errorMessage"));
        assertEquals("news_US_ARTICLES", reply.getString("responseKey"));
        assertTrue(awaitReply(2).getBoolean("result"));
        askFor("news", "en-US", "ARTICLES", null);
        // After unregistering, neither a timeout nor a success reaches the client for the second
        // request, so the count stays at two.
        send(MessengerService$IncomingHandler.MSG_UNREGISTER_CLIENT, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MessengerService$IncomingHandler.TIMEOUT_SECONDS));
        assertEquals(2, replies.size());
    }

    @Test
    public void badRequestsAndFailedFetchesReplyErrors() throws RemoteException {
        // An AUDIO type is rejected as invalid, while en-GB passes but its fetch fails and is
        // reported as EXCEPTION.
        askFor("news", "en-US", "AUDIO", null);
        assertEquals("INVALID_ARGUMENTS", awaitReply(1).getString("errorMessage"));
        askFor("news", "en-GB", "ARTICLES", null);
        assertEquals("EXCEPTION", awaitReply(2).getString("errorMessage"));
    }

    @Test
    public void queryGivesFetchedItemsAndSendsUsage() throws RemoteException {
        askFor("news", "en-US", "ARTICLES", null);
        awaitReply(1);
        Cursor rows = query("news", "en", "US", "ARTICLES");
        assertEquals(3, rows.getCount());
        rows.moveToFirst();
        assertEquals("City council passes budget", rows.getString(rows.getColumnIndex("title")));
        assertEquals("The council voted 7-2 for next year's budget.", rows.getString(rows.getColumnIndex("text")));
        assertEquals("Ana Ruiz", rows.getString(rows.getColumnIndex("author")));
        assertEquals("ARTICLES", rows.getString(rows.getColumnIndex("type")));
        assertEquals("https://news.example/us/budget", rows.getString(rows.getColumnIndex("sourceurl")));
        // pagekey and time are per-row columns; time is read as a long.
        assertEquals("1", rows.getString(rows.getColumnIndex("pagekey")));
        assertEquals(1754000000L, rows.getLong(rows.getColumnIndex("time")));
        // Querying also sends a get-items usage event naming the section type and id.
        Usage.uploaded(e -> isGetItems(e));
    }

    @SuppressWarnings("unchecked")
    static boolean isGetItems(Map<String, Object> event) {
        // Unchecked cast, as decoded events hold nested maps.
        Map<String, Object> data = (Map<String, Object>) event.get("interactionData");
        return "get".equals(event.get("interactionType")) && "items".equals(data.get("what"))
                && "news_us_articles".equals(data.get("sectionType")) && "flipboard/topic%2Fnews-us".equals(data.get("sectionIdentifier"));
    }

    @Test
    public void queryWithoutAFeedGivesNoRowsAndGetTypeAnswersPerUri() {
        FlipboardManager.instance.watchRemoteFile("externalLibraryFeeds.json", null);
        // getSectionId is checked only after the watched feed file is ready.
        Wait.until(() -> FlipboardManager.instance.remoteWatchedFiles.get("externalLibraryFeeds.json").ready);
        // Language alone maps news articles to the plain news topic, unlike the en-US fetches.
        assertEquals("flipboard/topic%2Fnews", RemoteServiceUtil.getSectionId("news", new Locale("en"), FLFeedItemContentProvider$ContentType.ARTICLES));
        // Three selection arguments, an unknown type, an unknown category, and a known feed never
        // fetched all give empty cursors.
        assertEquals(0, query("news", "en", "US").getCount());
        assertEquals(0, query("news", "en", "US", "AUDIO").getCount());
        assertEquals(0, query("sports", "en", "US", "ARTICLES").getCount());
        assertEquals(0, query("news", "en", "US", "ARTICLES").getCount());
        FLFeedItemContentProvider provider = new FLFeedItemContentProvider();
        // getType tells a collection URI from one ending in an id, and throws
        // IllegalArgumentException for a path it does not match.
        assertEquals("vnd.android.cursor.dir/vnd.flipboard.feeditems", provider.getType(Uri.parse("content://flipboard.remoteservice.feeds.china/feeditems")));
        assertEquals("vnd.android.cursor.item/vnd.flipboard.feeditems", provider.getType(Uri.withAppendedPath(FLFeedItemContentProvider.contentUri, "5")));
        try {
            provider.getType(Uri.parse("content://flipboard.remoteservice.feeds/users"));
            throw new AssertionError("unknown URI answered");
        } catch (IllegalArgumentException expected) {
        }
    }
}
