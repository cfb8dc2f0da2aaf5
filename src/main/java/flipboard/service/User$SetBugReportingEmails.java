/*
 * A user-state change that sets the bug-reporting address list to the given list; pass it to
 * User.updateState, which applies it and sends the state to the server.
 */
package flipboard.service;

import flipboard.model.UserState;

import java.util.List;

/** Keeps the addresses used to report issues, the last used first, in the user state. */
public class User$SetBugReportingEmails implements User.StateChange {
    final List<String> emails;

    public User$SetBugReportingEmails(User user, List<String> emails) {
        this.emails = emails;
    }

    @Override
    public void applyTo(UserState.Data data) {
        data.emailsForBugReporting = emails;
    }
}
