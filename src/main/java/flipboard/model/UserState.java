package flipboard.model;

import java.util.List;

/** What the content server keeps for a user besides accounts and sections: the user's state data. */
public class UserState {
    public State state = new State();

    public static class State {
        public Data data = new Data();
    }

    public static class Data {
        /** The addresses used to report issues, the last used first. */
        public List<String> emailsForBugReporting;
    }
}
