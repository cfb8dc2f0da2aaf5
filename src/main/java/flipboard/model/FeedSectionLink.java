/*
 * Plain link data with two checks: whether the link leads to another section, and whether it
 * points at a magazine.
 */
package flipboard.model;

/** A link from an item to a section (its author's profile, a magazine, a topic). */
public class FeedSectionLink {
    public String remoteid;
    public String title;
    public String type;
    public String service;
    public String username;
    public String userID;
    /** The colour of the linked text; 0 for the app's link colour. */
    public int linkColor;
    public boolean bold;

    /** True when the link leads to a section other than the one shown (remoteid currentRemoteid). */
    public boolean canShowSection(String currentRemoteid) {
        // A null remoteid never counts; a null currentRemoteid makes any non-null remoteid count.
        return remoteid != null && !remoteid.equals(currentRemoteid);
    }

    public boolean isMagazine() {
        return "magazine".equals(type);
    }
}
