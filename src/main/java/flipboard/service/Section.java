/*
 * Models one feed: its server description in meta, the items fetched for it, and its paging state.
 * Every fetch goes through fetch, which checks the fetching flag and submits a Flap.UpdateRequest.
 * The answer comes back through applyUpdate or updateFailed, and both end in endUpdate, which
 * clears fetching, notifies the observers and posts the one-shot runnable. items is guarded by
 * locking on the list itself, while fetching is guarded by the section's own monitor.
 */
package flipboard.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import flipboard.activities.SectionTabletActivity;
import flipboard.io.DownloadManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigSection;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Magazine;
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
        public String imageURL;
        public boolean isLocal;
        /** Fetched for outside apps through the remote service, not one the user follows. */
        public boolean isLibrarySection;
        public TocInfo tocInfo;
        /** Visibility of the magazine this section is ("public", ...); none for a section that is no magazine. */
        public String magazineVisibility = "";
        /** Where items are flipped to when this section is a magazine. */
        public String magazineTarget;
        /** Authors can be muted in this section alone. */
        public boolean mutable;
    }

    public static class PartnerMeta {
        public String partnerId;
    }

    public Section(Meta meta) {
        this.meta = meta;
        // After construction tocInfo is never null; when meta has a TocInfo, the same object is
        // used, otherwise a fresh one.
        tocInfo = meta.tocInfo != null ? meta.tocInfo : new TocInfo();
    }

    public String getTitle() {
        return meta.title;
    }

    /** What a section tells its observers. */
    public enum Message {
        NEW_TOC_ITEM, END_UPDATE, EXCEPTION, RELOGIN
    }

    /** How the table of contents shows a section: a placeholder stands for a service to sign in to. */
    public static class TocInfo {
        public boolean isPlaceHolder;
    }

    public TocInfo tocInfo;
    /** The item a tile shows for this section: the first of its latest update. */
    public FeedItem previewItem;
    public boolean showInToc = true;
    /** The section's own cover item; its mainItem is the item shown as cover. */
    public FeedItem tocItem;
    public String strategy;
    /** Page key of the next page, set by each update; null at the end of the feed. */
    volatile String pageKey;
    volatile boolean endOfFeed;
    /**
     * The list is copy-on-write so an observer can remove itself from inside notify, as the
     * observers in SyncJob do.
     */
    private final List<Observer<Section, Message, Object>> observers = new CopyOnWriteArrayList<>();
    /** Runs once the current update has ended. */
    private volatile Runnable runnable;
    private volatile boolean changed;
    /**
     * Guarded by this section's monitor; fetch sets it and only endUpdate clears it.
     */
    private boolean fetching;

    /** A section known by its remote id; isLocal marks one the app makes itself. */
    public Section(String remoteid, String title, String service, String imageURL, boolean isLocal) {
        this(new Meta());
        meta.remoteid = remoteid;
        meta.title = title;
        meta.service = service;
        meta.imageURL = imageURL;
        meta.isLocal = isLocal;
    }

    public Section(ConfigSection item) {
        this(String.valueOf(item.remoteid), item.getName(), item.service, item.getIcon(), false);
    }

    public Section(FeedSectionLink link) {
        this(link.remoteid, link.title, link.service, null, false);
    }

    /** A section showing one item in detail. */
    public Section(FeedItem item, FeedItem detailItem) {
        this(detailItem.id, detailItem.title, detailItem.service, null, false);
        // The given item, not detailItem, becomes the section's only item; detailItem supplies
        // just the id, title and service.
        items.add(item);
    }

    /** The user can change the section: it is one of the user's magazines. */
    public boolean isEditableBy(User user) {
        // Scans the user's magazines and compares their remote ids with this section's; the first
        // match returns true.
        for (Magazine magazine : user.getMagazines()) {
            if (magazine.remoteid.equals(meta.remoteid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMutable() {
        return meta.mutable;
    }

    public void setTocItem(FeedItem item) {
        tocItem = item;
    }

    /** Takes the item out of the section's items, on the main thread, and tells the observers. */
    public void removeItem(FeedItem item) {
        boolean removed;
        // The removal runs under the items lock so it cannot interleave with applyUpdate or
        // persist; observers are told outside the lock, and only when the item was actually held.
        synchronized (items) {
            removed = items.remove(item);
        }
        if (removed) {
            notifyObservers(Message.END_UPDATE, null);
        }
    }

    public boolean isCoverStories() {
        // This is a prefix match, so any remote id that begins with USER_SECTION_ID counts as
        // cover stories.
        return meta.remoteid != null && meta.remoteid.startsWith(USER_SECTION_ID);
    }

    public boolean isEndOfFeed() {
        return endOfFeed;
    }

    /** True when a next page exists and none is being fetched. */
    public synchronized boolean canFetchMore() {
        // Synchronized so it reads fetching under the same monitor that fetch and endUpdate use to
        // write it.
        return !endOfFeed && !fetching;
    }

    public void addObserver(Observer<Section, Message, Object> observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer<Section, Message, Object> observer) {
        observers.remove(observer);
    }

    public void notifyObservers(Message message, Object argument) {
        for (Observer<Section, Message, Object> observer : observers) {
            observer.notify(this, message, argument);
        }
    }

    /** Sets what runs (on the main thread) once the current update has ended; null drops it. */
    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    /** Asks the server for the section's newest items, in place of those it holds. */
    public void fetchNew(boolean userInitiated) {
        // The fetch is not forced, so it is dropped while another fetch runs; any runnable set
        // earlier stays in place.
        fetch(false, null, userInitiated, null);
    }

    /**
     * Fetches the section's newest items in place of those it holds. Unless forced, nothing starts
     * while a fetch is running. args (strings) go to the server with the request.
     */
    public void fetchNew(boolean force, Runnable whenDone, boolean userInitiated, Bundle args) {
        if (whenDone != null) {
            // A null whenDone keeps the runnable set earlier instead of clearing it.
            runnable = whenDone;
        }
        fetch(force, null, userInitiated, args);
    }

    /** Fetches the section's items from the server again; done (may be null) runs when the answer is in. */
    public void refresh(Runnable done) {
        fetchNew(true, done, false, null);
    }

    /** Fetches the page after pageKey (the section's own next page when null) and adds it after the items held. */
    public void fetchMore(boolean force, String pageKey, Bundle args) {
        // When both keys are null, fetch gets no page key, which is the same call that fetchNew
        // makes.
        fetch(force, pageKey != null ? pageKey : this.pageKey, false, args);
    }

    private void fetch(boolean force, String pageKey, boolean userInitiated, Bundle args) {
        synchronized (this) {
            // The check and the set happen in one synchronized block, so two callers cannot both
            // start a fetch; force skips the check, so a forced fetch can overlap a running one.
            if (fetching && !force) {
                return;
            }
            fetching = true;
        }
        FlipboardManager fm = FlipboardManager.instance;
        // The last argument is true exactly when a page key is given, that is, when this is a
        // next-page fetch.
        Flap.UpdateRequest request = fm.createUpdateRequest(fm.user, userInitiated, pageKey != null);
        request.addSection(this, pageKey, args);
        request.submit();
    }

    /** Takes a page of items from an update, on the main thread, and tells the observers. */
    void applyUpdate(List<FeedItem> page, String nextPageKey, boolean more) {
        synchronized (items) {
            // more is false for a fresh fetch, which replaces the held items; true appends the
            // page, so 20 held items plus a page of 10 gives 30.
            if (!more) {
                items.clear();
            }
            if (page != null) {
                items.addAll(page);
            }
            if (!items.isEmpty()) {
                // If the list ends up empty, previewItem keeps its old value.
                previewItem = items.get(0);
            }
        }
        pageKey = nextPageKey;
        // A null next key marks the end of the feed, and canFetchMore then returns false until an
        // update brings a new key.
        endOfFeed = nextPageKey == null;
        endUpdate(Message.END_UPDATE, null);
    }

    void updateFailed(String message) {
        endUpdate(Message.EXCEPTION, message);
    }

    private void endUpdate(Message message, Object argument) {
        synchronized (this) {
            fetching = false;
        }
        notifyObservers(message, argument);
        // The runnable is taken and cleared before it is posted, so it runs at most once; a
        // runnable that an observer sets during notifyObservers is taken by this same update.
        Runnable done = runnable;
        runnable = null;
        if (done != null) {
            FlipboardManager.instance.postOnMainThread(done);
        }
    }

    public Intent createIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, SectionTabletActivity.class);
        // The activity receives the section's remote id under "sid", with the extras bundle nested
        // as a single extra.
        intent.putExtra("sid", meta.remoteid);
        intent.putExtra("extra_content_discovery_from_source", extras);
        return intent;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** Saves the section to the sections database if it has changed since it was last saved. */
    public void saveChanges() {
        if (changed) {
            persist();
        }
    }

    /** Writes the section's descriptor (its meta) and items to the sections database. */
    public void persist() {
        // changed is cleared before the write is queued, so a change made in the meantime marks
        // the section for another save.
        changed = false;
        final ContentValues values = new ContentValues();
        values.put("id", meta.remoteid);
        values.put("descriptor", JsonSerializationWrapper.toJson(meta));
        synchronized (items) {
            // The items are serialized under their lock, so the JSON is one consistent snapshot;
            // the database handler uses only values, not the live list.
            values.put("items", JsonSerializationWrapper.toJson(items));
        }
        FlipboardManager.instance.accessDatabase("sections", new DatabaseHandler() {
            @Override
            protected void run() {
                // CONFLICT_REPLACE replaces a row that conflicts on a unique constraint instead of
                // failing, and countContent then runs on the same database handle.
                db.insertWithOnConflict("sections", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                DownloadManager.instance.countContent(db);
            }
        });
    }

    /** The id of the user's own section, the cover stories. */
    public static final String USER_SECTION_ID = "auth/flipboard/coverstories";
}
