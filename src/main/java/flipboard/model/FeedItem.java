package flipboard.model;

import java.util.List;

/** One item of a section's feed, as the content server sends it. */
public class FeedItem {
    public String id;
    public String type;
    public String title;
    public String service;
    public String userid;
    public String sectionID;
    public String sourceURL;
    public String partnerID;
    public List<FeedItem> referredByItems;

    public String getPartnerID() {
        return partnerID;
    }

    public String text;
    public String authorDisplayName;
    /** Seconds since the epoch. */
    public long dateCreated;
    /** The key to fetch the items that follow this one. */
    public String pageKey;
    public Image image;

    public Image getImage() {
        return image;
    }
}
