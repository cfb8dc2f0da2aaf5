package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.model.UserState;
import flipboard.util.Log;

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
        UserState userState;
        FLObject notificationSettings;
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
        userState = state.userState != null ? state.userState : new UserState();
        notificationSettings = state.notificationSettings;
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

    /**
     * Adds the section to the user's sections, at the top or at the end; persist saves it to the
     * sections database at once; whenAdded, if given, runs once it is added.
     */
    public void addSection(Section section, boolean atTop, boolean persist, Runnable whenAdded) {
        synchronized (this) {
            sections.add(atTop ? 0 : sections.size(), section);
        }
        if (persist) {
            section.persist();
        }
        if (whenAdded != null) {
            whenAdded.run();
        }
    }

    /** The user's section with this remote id, or null. */
    public Section getSection(String remoteid) {
        for (Section section : sections) {
            if (section.meta.remoteid.equals(remoteid)) {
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

    /** Signs the user out on the content server, then loads the state the server holds now. */
    public void logout() {
        final FlipboardManager fm = FlipboardManager.instance;
        fm.post("/v1/users/logout", this, new Flap.JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                fm.loadUser();
            }

            @Override
            public void notifyFailure(String message) {
                Log.defaultLog.warning("failed to log out: %s", message);
            }
        });
    }

    /** A change to the user state's data. */
    public interface StateChange {
        void applyTo(UserState.Data data);
    }

    /** Makes the change in the user state and sends the changed state to the content server. */
    public synchronized void updateState(StateChange change) {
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
}
