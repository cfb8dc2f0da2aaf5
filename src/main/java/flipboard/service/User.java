/*
 * Holds the user's server-side state and keeps the local objects in step with it. apply parses the
 * server JSON into State and rebuilds accounts, sections and magazines, reusing the Section
 * objects the user already had. applyRest then recomputes the derived fields, sets ready and fires
 * the notifications to observers and to FlipboardManager. Edits to the user state go through
 * updateState with a StateChange, which changes the local data first and then uploads it.
 * Observers are called on the calling thread.
 */
package flipboard.service;

import com.squareup.otto.Bus;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.UserState;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        UserState userState;
        FLObject notificationSettings;
        List<Magazine> followedMagazines;
        int unreadNotificationCount;
    }

    public User(String uid) {
        this.uid = uid;
    }

    /** Takes the state the content server sent in place of the current one. */
    synchronized void apply(String json) {
        // Read before accounts is replaced, so applyRest can tell whether this state brought the
        // app's own account.
        boolean wasAnonymous = isAnonymous();
        State state = JsonSerializationWrapper.fromJson(json, State.class);
        // A state without a uid falls back to "0".
        uid = state.uid == null ? "0" : state.uid;
        // New accounts are flagged only once a first state has been applied, so the first load
        // sets no flag.
        if (ready && state.accounts != null) {
            for (Account account : state.accounts) {
                // hasAccount still checks the old accounts here, because accounts is cleared only
                // after this loop.
                if (!hasAccount(account.service)) {
                    // A service account the user gained: the next launch syncs the follow.
                    FlipboardManager.instance.prefs.edit().putBoolean("sync_social_follow_on_launch", true).apply();
                }
            }
        }
        accounts.clear();
        if (state.accounts != null) {
            accounts.addAll(state.accounts);
        }
        // kept is built before sections is cleared, because getSection searches the old list.
        List<Section> kept = new ArrayList<>();
        if (state.sections != null) {
            for (Section.Meta meta : state.sections) {
                // A section the user had already keeps its object, and so the items fetched for it.
                Section section = getSection(meta.remoteid);
                kept.add(section != null ? section : new Section(meta));
            }
        }
        sections.clear();
        sections.addAll(kept);
        magazines.clear();
        if (state.magazines != null) {
            magazines.addAll(state.magazines);
        }
        // userState is never left null; a state without one gets a fresh UserState.
        userState = state.userState != null ? state.userState : new UserState();
        notificationSettings = state.notificationSettings;
        applyRest(state, wasAnonymous);
    }

    public Account getAccount(String service) {
        for (Account account : accounts) {
            // A null service argument throws here, while accounts whose service is null simply
            // never match.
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

    /**
     * Adds the section to the user's sections, at the top or at the end; persist saves it to the
     * sections database at once; whenAdded, if given, runs once it is added.
     */
    public void addSection(Section section, boolean atTop, boolean persist, Runnable whenAdded) {
        synchronized (this) {
            // Index 0 or size puts the section at the top or the end; only the insertion is
            // synchronized, while observers and persist run outside the lock.
            sections.add(atTop ? 0 : sections.size(), section);
        }
        notifyObservers(Message.SECTIONS_CHANGED, section);
        if (persist) {
            section.persist();
        }
        if (whenAdded != null) {
            // whenAdded runs on the calling thread after the observers have been told and persist
            // has been called.
            whenAdded.run();
        }
    }

    public enum Message { SECTIONS_CHANGED, MAGAZINES_CHANGED, UNREAD_NOTIFICATIONS_UPDATED }

    public final List<Magazine> followedMagazines = new ArrayList<>();
    /** The cover stories section, when the user has one. */
    public Section coverSection;
    public int unreadNotificationCount;
    private volatile boolean ready;
    private Section notificationsSection;
    private final List<Observer<User, Message, Object>> observers = new CopyOnWriteArrayList<>();

    private void applyRest(State state, boolean wasAnonymous) {
        followedMagazines.clear();
        if (state.followedMagazines != null) {
            followedMagazines.addAll(state.followedMagazines);
        }
        unreadNotificationCount = state.unreadNotificationCount;
        // coverSection is recomputed from nothing; if several sections match, the last one in list
        // order wins.
        coverSection = null;
        for (Section section : sections) {
            if (section.isCoverStories()) {
                coverSection = section;
            }
        }
        // Reset so that getNotificationsSection builds the section again against the new accounts.
        notificationsSection = null;
        ready = true;
        notifyObservers(Message.SECTIONS_CHANGED, null);
        notifyObservers(Message.MAGAZINES_CHANGED, null);
        notifyObservers(Message.UNREAD_NOTIFICATIONS_UPDATED, null);
        // FLIPBOARD_ACCOUNT_CREATED fires only when the app's account is gained;
        // FLIPBOARD_ACCOUNT_UPDATED fires on every apply.
        if (wasAnonymous && !isAnonymous()) {
            FlipboardManager.instance.notifyObservers(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED, this);
        }
        FlipboardManager.instance.notifyObservers(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, this);
    }

    /** True once the user's state has come from the server. */
    public boolean isReady() {
        return ready;
    }

    public boolean hasAccount(String service) {
        return getAccount(service) != null;
    }

    public boolean hasFlipboardAccount() {
        return hasAccount("flipboard");
    }

    /** The topic picker tile is left out of the China build, which has no topic picker. */
    public static boolean shouldHideTopicPicker() {
        return FlipboardManager.isChinaBuild;
    }

    public Section getSection(String remoteid) {
        for (Section section : sections) {
            if (remoteid.equals(section.meta.remoteid)) {
                return section;
            }
        }
        return null;
    }

    /** The user's state data as the content server holds it. */
    public volatile UserState userState = new UserState();
    private volatile FLObject notificationSettings;

    public UserState getUserState() {
        return userState;
    }

    /** The user's push notification settings, setting name to on/off; null when the user has none. */
    public FLObject getNotificationSettings() {
        return notificationSettings;
    }

    /** Keeps the settings and sends them to the content server. */
    public void setNotificationSettings(FLObject settings) {
        notificationSettings = settings;
        // The local copy is replaced before the post and is not restored on failure; the settings
        // go as JSON under "settings".
        FlipboardManager.instance.post("/v1/users/updateNotificationSettings", this, new Flap.JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                // The settings are kept already.
            }

            @Override
            public void notifyFailure(String message) {
                Log.defaultLog.warning("failed to save notification settings: %s", message);
            }
        }, "settings", JsonSerializationWrapper.toJson(settings));
    }

    /** Signs the user out on the content server and takes the state the server holds now. */
    public void logout() {
        FlipboardManager.instance.logout(null);
    }

    /** A change to the user state's data. */
    public interface StateChange {
        void applyTo(UserState.Data data);
    }

    /** Makes the change in the user state and sends the changed state to the content server. */
    public synchronized void updateState(StateChange change) {
        // The change edits the live data before the upload and is not undone if the upload fails;
        // the whole state is serialized, not just the change.
        change.applyTo(userState.state.data);
        FlipboardManager.instance.updateUserState(this, JsonSerializationWrapper.toJson(userState.state), new Flap.JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                // the change is already in the user state here
            }

            @Override
            public void notifyFailure(String message) {
                FlipboardManager.log.warning("failed to update user state: %s", message);
            }
        });
    }

    public void addSection(Section section) {
        addSection(section, false, false, null);
    }

    public void removeSection(Section section) {
        // The observers are told only when the section was in the list.
        if (sections.remove(section)) {
            notifyObservers(Message.SECTIONS_CHANGED, section);
        }
    }

    /** Moves the section at one index to another; the observers are told only when notify is set. */
    public void moveSection(int from, int to, boolean notify) {
        // remove shifts later indices down, so to is an index in the shortened list: moving from 0
        // to 2 in [a,b,c,d] gives [b,c,a,d].
        sections.add(to, sections.remove(from));
        if (notify) {
            notifyObservers(Message.SECTIONS_CHANGED, null);
        }
    }

    /** The signed-in user's notifications; null without an account of the app. */
    public Section getNotificationsSection() {
        if (notificationsSection == null && hasFlipboardAccount()) {
            // Built lazily as a local section and kept until the next apply resets it.
            notificationsSection = new Section("auth/flipboard/notifications", "Notifications", "flipboard", null, true);
        }
        return notificationsSection;
    }

    /** True when the item's author is muted everywhere or in the section. */
    public boolean isMuted(FeedItem item, String sectionId) {
        UserState.Data data = userState.state.data;
        // Per-section mutes are looked up by section id; a missing map or entry means nothing is
        // muted in that section.
        List<UserState.MutedAuthor> inSection = data.mutedAuthorsForSectionIdentifiers == null ? null : data.mutedAuthorsForSectionIdentifiers.get(sectionId);
        return isMutedIn(data.mutedAuthors, item) || isMutedIn(inSection, item);
    }

    private static boolean isMutedIn(List<UserState.MutedAuthor> authors, FeedItem item) {
        if (authors != null) {
            for (UserState.MutedAuthor author : authors) {
                // Authors match on username; a mute with a null serviceName matches that username
                // on any service.
                if (author.authorUsername != null && author.authorUsername.equals(item.authorUsername)
                        && (author.serviceName == null || author.serviceName.equals(item.service))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void notifyObservers(Message message, Object arg) {
        for (Observer<User, Message, Object> observer : observers) {
            observer.notify(this, message, arg);
        }
    }

    /** Tells the screens of changes to the user's items (an item hidden, ...); posted on the main thread. */
    public final Bus eventBus = new Bus();

    /** Takes the item out of every section of the user. */
    public void hideItem(FeedItem item) {
        // removeItem tells a section's observers only when that section held the item.
        for (Section section : sections) {
            section.removeItem(item);
        }
    }

    public void muteAuthor(FeedItem item, Section section) {
        UserState.MutedAuthor author = new UserState.MutedAuthor();
        author.authorUsername = item.authorUsername;
        author.authorDisplayName = item.authorDisplayName;
        author.serviceName = item.service;
        muteAuthors(Collections.singletonList(author), section);
    }

    /**
     * Mutes the authors in the section, or everywhere when section is null, in the user state the
     * server keeps, and hides their items there.
     */
    public void muteAuthors(final List<UserState.MutedAuthor> authors, final Section section) {
        final String sectionId = section == null ? null : section.meta.remoteid;
        updateState(new StateChange() {
            @Override
            public void applyTo(UserState.Data data) {
                List<UserState.MutedAuthor> muted;
                if (sectionId == null) {
                    // The global list is created if absent and stored back in data, so the added
                    // authors end up in the state that is uploaded.
                    muted = data.mutedAuthors = data.mutedAuthors != null ? data.mutedAuthors : new ArrayList<UserState.MutedAuthor>();
                } else {
                    if (data.mutedAuthorsForSectionIdentifiers == null) {
                        data.mutedAuthorsForSectionIdentifiers = new HashMap<>();
                    }
                    muted = data.mutedAuthorsForSectionIdentifiers.get(sectionId);
                    if (muted == null) {
                        muted = new ArrayList<>();
                        data.mutedAuthorsForSectionIdentifiers.put(sectionId, muted);
                    }
                }
                for (UserState.MutedAuthor author : authors) {
                    // Each author is stamped with the section id, which is null for a global mute;
                    // the objects passed in are changed.
                    author.sectionid = sectionId;
                    muted.add(author);
                }
            }
        });
        for (UserState.MutedAuthor author : authors) {
            for (Section s : sections) {
                if (section == null || s == section) {
                    // A copy is iterated because removeItem changes s.items; this match uses the
                    // username alone, while isMuted also checks the service.
                    for (FeedItem item : new ArrayList<>(s.items)) {
                        if (author.authorUsername != null && author.authorUsername.equals(item.authorUsername)) {
                            s.removeItem(item);
                        }
                    }
                }
            }
        }
    }

    /** The service of the user's read-later account, or null without one. */
    public String getReadLaterServiceId() {
        for (Account account : accounts) {
            // The first account whose configured service has readLaterService set wins; accounts
            // without a config entry are skipped.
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
        // Any account for the content's service counts as signed in.
        return getAccount(contentService) != null ? "authenticated" : "unauthenticated";
    }

    public String getPaywallAccessLevel(String contentService) {
        Account account = contentService == null ? null : getAccount(contentService);
        // Null when no service is given or the user has no account for it; otherwise the
        // subscription level stored on that account.
        return account == null ? null : account.userInfo.subscriptionLevel;
    }
}
