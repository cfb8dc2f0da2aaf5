/*
 * Models one feed item: its text, author, links, images, and flags for read, share and like state.
 * An item can group other items; getPrimaryItem picks the first child, and that child decides the
 * social service. getCoverImage and the URL getters fall back through the cover, the main item and
 * the image sizes. likeUnlike changes the local liked flag at once and asks FlipboardManager to
 * send the change; on failure it restores the flag on the main thread. As a drawer row the item is
 * type 2, named by its title, shown with its largest image as icon, and never editable.
 */
package flipboard.model;

import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
    public String excerptText;
    public String authorUsername;
    public String authorDisplayName;
    public String contentService;
    public String sponsoredCampaign;
    public String displayStyle;
    public String source;
    public Map<String, Object> additionalUsage;
    public Commentary commentary;
    /** The items this one groups; the first is its primary item. */
    public List<FeedItem> items;
    public List<String> urls;
    public List<FeedSectionLink> sectionLinks;
    public FeedItem originalFlip;
    /** For a section's cover (toc) item: the item shown as its cover. */
    public FeedItem mainItem;
    /** The item's image: its addresses and size in pixels. */
    public Image image;
    public Image coverImage;
    /** Seconds since the epoch. */
    public long dateCreated;
    /** The key to fetch the items that follow this one. */
    public String pageKey;
    /** For a notification: "sharedwith", "follow" or another kind. */
    public String notificationType;
    public boolean isRead;
    public boolean canRead;
    public boolean canUnread;
    public boolean canShareLink;
    public boolean shared;
    /**
     * Volatile, so a change made in likeUnlike's main-thread callback is seen by other threads at
     * once.
     */
    private volatile boolean liked;

    public FeedItem() {
    }

    /** An item standing for the author of a section link. */
    public FeedItem(FeedSectionLink link) {
        service = link.service;
        userid = link.userID;
        authorUsername = link.username;
        authorDisplayName = link.title;
        sectionLinks = Collections.singletonList(link);
    }

    public FeedItem getPrimaryItem() {
        // With no items list, or an empty one, the item is its own primary item.
        return items != null && !items.isEmpty() ? items.get(0) : this;
    }

    public String getIdString() {
        return id;
    }

    public String getAuthorDisplayName() {
        return authorDisplayName;
    }

    public String getStrippedText() {
        // Removes everything from a < to the next >, so "<b>Hi</b> there" becomes "Hi there";
        // entities such as &amp; are left as they are.
        return text == null ? null : text.replaceAll("<[^>]*>", "");
    }

    public String getStrippedExcerptText() {
        return excerptText == null ? null : excerptText.replaceAll("<[^>]*>", "");
    }

    public String getDisplayStyle() {
        return displayStyle;
    }

    public Map<String, Object> getAdditionalUsage() {
        return additionalUsage;
    }

    public String getSource() {
        return source;
    }

    public Image getCoverImage() {
        // Prefers the cover image, then the main item's image, then this item's own image. If
        // mainItem is set but has no image, the result is null rather than this.image.
        return coverImage != null ? coverImage : mainItem != null ? mainItem.image : image;
    }

    public String getBestUrl(int width, int height) {
        // Null when there is no image; otherwise Image.getBestUrl picks the URL by the requested
        // size.
        return image == null ? null : image.getBestUrl(width, height);
    }

    public String getLargestUrl() {
        return image == null ? null : image.getLargestUrl();
    }

    public boolean canSaveImage() {
        // True when any of the image's three URLs is set.
        return getLargestUrl() != null;
    }

    /** The first link that opens the item in a section of its own. */
    public FeedSectionLink getDetailSectionLink() {
        if (sectionLinks != null) {
            for (FeedSectionLink link : sectionLinks) {
                // Matches the link type "detail" exactly; returns null when no link matches or
                // there are no links.
                if ("detail".equals(link.type)) {
                    return link;
                }
            }
        }
        return null;
    }

    public boolean hasSocialContext() {
        // Takes the primary item's service, so a group is judged by its first child. Any non-null
        // service other than the app's own counts; a null service does not.
        String service = socialServiceName();
        return service != null && !service.equals("flipboard");
    }

    public boolean isGoogleReaderItem() {
        return "googlereader".equals(service);
    }

    /** The service where the item's likes and shares go. */
    public String socialServiceName() {
        // For a group, this is the first child's service, not the group's own.
        return getPrimaryItem().service;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean canUnlike(ConfigService service) {
        // Does not look at this item at all: the answer comes only from the service's config flag,
        // and service must not be null.
        return service.canUnlike;
    }

    public void setShared() {
        shared = true;
    }

    /**
     * Sets the liked flag and sends the like or unlike; a failure puts the flag back. The observer
     * is held until it hears the answer on the main thread.
     */
    public void likeUnlike(final boolean liking, Section section, final WeakReference<Flap.JSONResultObserver> observer) {
        // If the reference is already cleared at this point, the callbacks still run but have no
        // one to tell.
        final Flap.JSONResultObserver o = observer.get();
        // Set before the request, so isLiked reports the new state while the request is in flight.
        setLiked(liking);
        final FlipboardManager manager = FlipboardManager.instance;
        manager.likeUnlike(manager.user, liking, section, this, new Flap.JSONResultObserver() {
            @Override
            public void notifySuccess(final FLObject result) {
                // Posted to the main thread, so the observer runs there whatever thread the answer
                // arrives on.
                manager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (o != null) {
                            o.notifySuccess(result);
                        }
                    }
                });
            }

            @Override
            public void notifyFailure(final String message) {
                manager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the flag to the opposite of what was requested, undoing the change
                        // made before the request.
                        setLiked(!liking);
                        if (o != null) {
                            o.notifyFailure(message);
                        }
                    }
                });
            }
        });
    }

    public Image getImage() {
        return image;
    }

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
        // Feed items have no drawer description.
        return null;
    }

    @Override
    public String getIcon() {
        // The largest image URL, or null when there is no image.
        return getLargestUrl();
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean canEdit() {
        // Feed items are never editable in drawer lists, unlike the base rows.
        return false;
    }
}
