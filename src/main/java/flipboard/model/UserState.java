package flipboard.model;

/** Parts of the user's state kept by the server. */
public class UserState {
    /** An author whose items the user no longer wants to see, in one section or (sectionid null) everywhere. */
    public static class MutedAuthor {
        public String authorUsername;
        public String authorDisplayName;
        public String serviceName;
        public String sectionid;
    }
}
