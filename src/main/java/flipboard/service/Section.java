package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.activities.SectionTabletActivity;
import flipboard.model.ConfigSection;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A feed the user can open: its description from the server and the items fetched for it. */
public class Section {
    public final Meta meta;
    public final PartnerMeta partnerMeta = new PartnerMeta();
    public final List<FeedItem> items = new ArrayList<>();

    /** How the content server describes a section. */
    public static class Meta {
        public String remoteid;
        public String title;
        public String service;
        public String userid;
        public String imageUrl;
        public boolean isPrivate;
        public TocInfo tocInfo;
    }

    public static class PartnerMeta {
        public String partnerId;
    }

    public Section(Meta meta) {
        this.meta = meta;
        tocInfo = meta.tocInfo != null ? meta.tocInfo : new TocInfo();
    }

    public String getTitle() {
        return meta.title;
    }

    public enum Message { END_UPDATE, EXCEPTION, RELOGIN }

    /** How the table of contents shows a section: a placeholder stands for a service to sign in to. */
    public static class TocInfo {
        public boolean isPlaceHolder;
    }

    public TocInfo tocInfo;
    /** The item a tile shows for this section: the first of its latest update. */
    public FeedItem previewItem;
    public boolean showInToc = true;
    /** Page key of the next page, set by each update; null at the end of the feed. */
    volatile String pageKey;
    volatile boolean endOfFeed;
    volatile boolean fetching;
    private final List<Observer<Section, Message, Object>> observers = new CopyOnWriteArrayList<>();

    public Section(String remoteid, String title, String service, String imageUrl, boolean isPrivate) {
        this(new Meta());
        meta.remoteid = remoteid;
        meta.title = title;
        meta.service = service;
        meta.imageUrl = imageUrl;
        meta.isPrivate = isPrivate;
    }

    public Section(ConfigSection item) {
        this(String.valueOf(item.remoteid), item.getName(), item.service, item.getIcon(), false);
    }

    public Section(FeedSectionLink link) {
        this(link.remoteid, link.title, link.service, null, false);
    }

    public boolean isCoverStories() {
        return meta.remoteid != null && meta.remoteid.startsWith("auth/flipboard/coverstories");
    }

    public boolean isEndOfFeed() {
        return endOfFeed;
    }

    /** True when a next page exists and none is being fetched. */
    public boolean canFetchMore() {
        return !endOfFeed && !fetching;
    }

    /** Asks the server for the section's newest items, in place of those it holds. */
    public void fetchNew(boolean userInitiated) {
        fetch(userInitiated, null);
    }

    /** Asks the server for the page after the items the section holds. */
    public void fetchMore(boolean userInitiated, String pageKey, Bundle args) {
        fetch(userInitiated, pageKey != null ? pageKey : this.pageKey);
    }

    private void fetch(boolean userInitiated, String pageKey) {
        fetching = true;
        Flap.UpdateRequest request = FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.user, userInitiated, pageKey != null);
        request.addSection(this, pageKey, null);
        request.submit();
    }

    /** Takes a page of items from an update, on the main thread, and tells the observers. */
    void applyUpdate(List<FeedItem> page, String nextPageKey, boolean more) {
        if (!more) {
            items.clear();
        }
        if (page != null) {
            items.addAll(page);
        }
        if (!items.isEmpty()) {
            previewItem = items.get(0);
        }
        pageKey = nextPageKey;
        endOfFeed = nextPageKey == null;
        fetching = false;
        notifyObservers(Message.END_UPDATE, null);
    }

    void updateFailed(String message) {
        fetching = false;
        notifyObservers(Message.EXCEPTION, message);
    }

    public Intent createIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, SectionTabletActivity.class);
        intent.putExtra("sid", meta.remoteid);
        intent.putExtra("extra_content_discovery_from_source", extras);
        return intent;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void notifyObservers(Message message, Object arg) {
        for (Observer<Section, Message, Object> observer : observers) {
            observer.notify(this, message, arg);
        }
    }
}
