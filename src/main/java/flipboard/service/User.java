package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.model.UserState;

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
        userState = state.userState;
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

    /** The user's state data as the content server holds it; null until the server sent one. */
    public volatile UserState userState;

    /** A change to the user state's data. */
    public interface StateChange {
        void applyTo(UserState.Data data);
    }

    /** Makes the change in the user state and sends the changed state to the content server. */
    public synchronized void updateState(StateChange change) {
        if (userState == null) {
            userState = new UserState();
        }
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
