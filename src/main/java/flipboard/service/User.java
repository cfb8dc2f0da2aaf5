package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.UserState$TargetAuthor;
import flipboard.util.Observer;

import java.util.ArrayList;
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
        List<Magazine> followedMagazines;
        List<UserState$TargetAuthor> mutedAuthors;
        int unreadNotificationCount;
    }

    public User(String uid) {
        this.uid = uid;
    }

    /** Takes the state the content server sent in place of the current one. */
    synchronized void apply(String json) {
        boolean wasAnonymous = isAnonymous();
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
        applyRest(state, wasAnonymous);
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

    public enum Message { SECTIONS_CHANGED, MAGAZINES_CHANGED, UNREAD_NOTIFICATIONS_UPDATED }

    public final List<Magazine> followedMagazines = new ArrayList<>();
    final List<UserState$TargetAuthor> mutedAuthors = new ArrayList<>();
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
        mutedAuthors.clear();
        if (state.mutedAuthors != null) {
            mutedAuthors.addAll(state.mutedAuthors);
        }
        unreadNotificationCount = state.unreadNotificationCount;
        coverSection = null;
        for (Section section : sections) {
            if (section.isCoverStories()) {
                coverSection = section;
            }
        }
        notificationsSection = null;
        ready = true;
        notifyObservers(Message.SECTIONS_CHANGED, null);
        notifyObservers(Message.MAGAZINES_CHANGED, null);
        notifyObservers(Message.UNREAD_NOTIFICATIONS_UPDATED, null);
        FlipboardManager.instance.notifyObservers(wasAnonymous && !isAnonymous()
                ? FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED
                : FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, this);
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

    public void addSection(Section section) {
        sections.add(section);
        notifyObservers(Message.SECTIONS_CHANGED, section);
    }

    public void removeSection(Section section) {
        if (sections.remove(section)) {
            notifyObservers(Message.SECTIONS_CHANGED, section);
        }
    }

    /** Moves the section at one index to another; the observers are told only when notify is set. */
    public void moveSection(int from, int to, boolean notify) {
        sections.add(to, sections.remove(from));
        if (notify) {
            notifyObservers(Message.SECTIONS_CHANGED, null);
        }
    }

    /** The signed-in user's notifications; null without a Flipboard account. */
    public Section getNotificationsSection() {
        if (notificationsSection == null && hasFlipboardAccount()) {
            notificationsSection = new Section("auth/flipboard/notifications", "Notifications", "flipboard", null, true);
        }
        return notificationsSection;
    }

    /** True when the item's author is muted (the section id is not told apart: mutes hold everywhere). */
    public boolean isMuted(FeedItem item, String sectionId) {
        for (UserState$TargetAuthor author : mutedAuthors) {
            if (author.authorID != null && author.authorID.equals(item.userid) && author.serviceName != null && author.serviceName.equals(item.service)) {
                return true;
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
}
