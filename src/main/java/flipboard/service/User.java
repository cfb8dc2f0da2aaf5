package flipboard.service;

import com.squareup.otto.Bus;

import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.UserState;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Magazine;

import java.util.ArrayList;
import java.util.List;

/** The signed-in or anonymous user, with the accounts, sections and magazines the server holds. */
public class User {
    public volatile String uid;
    public final List<Account> accounts = new ArrayList<>();
    public final List<Section> sections = new ArrayList<>();
    final List<Magazine> magazines = new ArrayList<>();

    /** The user state as the content server sends it. */
    static class State {
        String uid;
        List<Account> accounts;
        List<Section.Meta> sections;
        List<Magazine> magazines;
    }

    public User(String uid) {
        this.uid = uid;
    }

    /** Takes the state the content server sent in place of the current one. */
    synchronized void apply(String json) {
        State state = JsonSerializationWrapper.fromJson(json, State.class);
        uid = state.uid == null ? "0" : state.uid;
        accounts.clear();
        if (state.accounts != null) {
            accounts.addAll(state.accounts);
        }
        sections.clear();
        if (state.sections != null) {
            for (Section.Meta meta : state.sections) {
                sections.add(new Section(meta));
            }
        }
        magazines.clear();
        if (state.magazines != null) {
            magazines.addAll(state.magazines);
        }
    }

    public Account getAccount(String service) {
        for (Account account : accounts) {
            if (service.equals(account.service)) {
                return account;
            }
        }
        return null;
    }

    public boolean isAnonymous() {
        return getAccount("flipboard") == null;
    }

    public List<Magazine> getMagazines() {
        return magazines;
    }

    /** Tells the screens of changes to the user's items (an item hidden, ...); posted on the main thread. */
    public final Bus eventBus = new Bus();
    public final List<UserState.MutedAuthor> mutedAuthors = new ArrayList<>();

    public Section getSection(String remoteid) {
        for (Section section : sections) {
            if (section.meta.remoteid.equals(remoteid)) {
                return section;
            }
        }
        return null;
    }

    public void addSection(Section section) {
        sections.add(section);
    }

    /** Takes the item out of every section of the user. */
    public void hideItem(FeedItem item) {
        for (Section section : sections) {
            section.items.remove(item);
        }
    }

    public void muteAuthor(FeedItem item, Section section) {
        UserState.MutedAuthor author = new UserState.MutedAuthor();
        author.authorUsername = item.authorUsername;
        author.authorDisplayName = item.authorDisplayName;
        author.serviceName = item.service;
        muteAuthors(java.util.Collections.singletonList(author), section);
    }

    /** Mutes the authors in the section, or everywhere when section is null, and hides their items there. */
    public void muteAuthors(List<UserState.MutedAuthor> authors, Section section) {
        for (UserState.MutedAuthor author : authors) {
            author.sectionid = section == null ? null : section.meta.remoteid;
            mutedAuthors.add(author);
            for (Section s : sections) {
                if (section == null || s == section) {
                    for (FeedItem item : new ArrayList<>(s.items)) {
                        if (author.authorUsername != null && author.authorUsername.equals(item.authorUsername)) {
                            s.items.remove(item);
                        }
                    }
                }
            }
        }
    }

    /** The service of the user's read-later account, or null without one. */
    public String getReadLaterServiceId() {
        for (Account account : accounts) {
            ConfigService service = FlipboardManager.instance.getConfigService(account.service);
            if (service != null && service.readLaterService) {
                return account.service;
            }
        }
        return null;
    }

    public static boolean hasReadLaterService() {
        return FlipboardManager.instance.user.getReadLaterServiceId() != null;
    }

    /** "authenticated" when the user is signed in to the content's service, else "unauthenticated"; null without one. */
    public String getPaywallStatus(String contentService) {
        if (contentService == null) {
            return null;
        }
        return getAccount(contentService) != null ? "authenticated" : "unauthenticated";
    }

    public String getPaywallAccessLevel(String contentService) {
        Account account = contentService == null ? null : getAccount(contentService);
        return account == null ? null : account.userInfo.subscriptionLevel;
    }
}
