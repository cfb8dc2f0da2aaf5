package flipboard.service;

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
}
