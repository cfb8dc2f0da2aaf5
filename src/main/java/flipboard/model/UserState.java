package flipboard.model;

import java.util.List;
import java.util.Map;

/** The user's stored state from the content server: the authors the user muted. */
public class UserState {
    public State state = new State();

    public static class State {
        public Data data;
    }

    public static class Data {
        /** Authors muted everywhere. */
        public List<MutedAuthor> mutedAuthors;
        /** Authors muted in one section, by the section's id. */
        public Map<String, List<MutedAuthor>> mutedAuthorsForSectionIdentifiers;
    }

    public static class MutedAuthor {
        public String authorUsername;
        public String authorDisplayName;
        public String serviceName;
    }
}
