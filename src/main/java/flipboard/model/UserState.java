/*
 * Nests the user's state as state.data. Both objects are created empty, so callers can reach data
 * without null checks, but the lists and the map inside start out null.
 */
package flipboard.model;

import java.util.List;
import java.util.Map;

/** What the content server keeps for a user besides accounts and sections: the muted authors and the
 * addresses used to report issues. */
public class UserState {
    public State state = new State();

    public static class State {
        /**
         * Created with the State, so data is never null unless it is replaced.
         */
        public Data data = new Data();
    }

    public static class Data {
        /** Authors muted everywhere. */
        public List<MutedAuthor> mutedAuthors;
        /** Authors muted in one section, by the section's id. */
        public Map<String, List<MutedAuthor>> mutedAuthorsForSectionIdentifiers;
        /** The addresses used to report issues, the last used first. */
        public List<String> emailsForBugReporting;
    }

    public static class MutedAuthor {
        public String authorUsername;
        public String authorDisplayName;
        public String serviceName;
        /** The section the author is muted in; null for everywhere. */
        public String sectionid;
    }
}
