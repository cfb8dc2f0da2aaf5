/*
 * Runs before each item-action test: points SocialHelper at this test's manager, waits for the app
 * start, offers one more service, opens a feed screen and adds a one-item magazine section to the
 * user. Subclasses then call signIn to choose which services count as held accounts.
 */
package flipboard.app;

import flipboard.activities.FeedActivity;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

import org.junit.Before;
import org.robolectric.Robolectric;

/** What the item-action tests share: the manager SocialHelper uses, a feed screen, and an item of a magazine. */
public abstract class ItemActionTestBase {
    protected FlipboardManager fm;
    protected FeedActivity activity;
    protected Section section;
    protected FeedItem item;

    @Before
    public void setUpItemActions() {
        fm = FlipboardManager.instance;
        // Runs before the activity is built, so the screen works with this test's manager and not
        // a previous test's.
        CurrentManager.set(SocialHelper.class, "manager");
        Wait.until(() -> fm.getConfigSetting().services != null && fm.user.sections.size() == 2);
        // The service with a settings class is offered only here: the settings screen wants an account for it.
        fm.getConfigSetting().services.add(JsonSerializationWrapper.fromJson("{\"id\": \"facebook\", \"name\": \"Facebook\", \"icon\": \"/v1/static/icons/facebook.png\","
                + " \"canCompose\": true, \"canUnlike\": true, \"pastTenseLikeAlertTitle\": \"Liked\", \"primaryShareButtonTitle\": \"Share\"}", ConfigService.class));
        activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        Section.Meta meta = new Section.Meta();
        meta.remoteid = "magazine/42";
        meta.title = "My Mag";
        section = new Section(meta);
        item = new FeedItem();
        item.id = "item-1";
        item.type = "post";
        section.items.add(item);
        // The section and item live only in memory: they are added to the user directly, not
        // fetched.
        fm.user.addSection(section);
    }

    protected void signIn(String service) {
        // Adds a bare account for the service to the user without contacting the server.
        Account account = new Account();
        account.service = service;
        fm.user.accounts.add(account);
    }
}
