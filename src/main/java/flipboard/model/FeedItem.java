package flipboard.model;

import java.util.List;

/** One item of a section's feed, as the content server sends it. */
public class FeedItem implements ContentDrawerListItem {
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
    public String authorUsername;
    /** The item's image: its address and size in pixels. */
    public Image image;

    public Image getImage() {
        return image;
    }

    /** For a notification: "sharedwith", "follow" or another kind. */
    public String notificationType;
    public List<FeedSectionLink> sectionLinks;

    public boolean hasImage() {
        return image != null;
    }


    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getIcon() {
        return image == null ? null : image.largeURL;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean canEdit() {
        return false;
    }
}
