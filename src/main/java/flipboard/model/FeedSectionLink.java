package flipboard.model;

/** A section an item links to. */
public class FeedSectionLink {
    public String remoteid;
    public String title;
    public String service;
}
