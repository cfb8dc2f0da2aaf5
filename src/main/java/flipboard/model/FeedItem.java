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

    public Image image;

    public Image getImage() {
        return image;
    }
}
