package flipboard.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Collections;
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
        public String imageURL;
        public boolean isLocal;
        /** Fetched for outside apps through the remote service, not one the user follows. */
        public boolean isLibrarySection;
    }

    public static class PartnerMeta {
        public String partnerId;
    }

    public Section(Meta meta) {
        this.meta = meta;
    }

    public String getTitle() {
        return meta.title;
    }

    /** What a section tells its observers. */
    public enum Message {
        END_UPDATE, EXCEPTION, RELOGIN
    }

    private final List<Observer<Section, Message, Object>> observers = new CopyOnWriteArrayList<>();
    /** Runs once the current update has ended. */
    private volatile Runnable runnable;
    private volatile boolean changed;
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

    /**
     * Fetches the section's newest items in place of those it holds. Unless forced, nothing starts
     * while a fetch is running. args (strings) go to the server with the request.
     */
    public void fetchNew(boolean force, Runnable whenDone, boolean userInitiated, Bundle args) {
        if (whenDone != null) {
            runnable = whenDone;
        }
        fetch(force, null, userInitiated, args);
    }

    /** Fetches the items that follow pageKey and adds them after those the section holds. */
    public void fetchMore(boolean force, String pageKey, Bundle args) {
        fetch(force, pageKey, false, args);
    }

    private void fetch(boolean force, final String pageKey, boolean userInitiated, Bundle args) {
        synchronized (this) {
            if (fetching && !force) {
                return;
            }
            fetching = true;
        }
        FlipboardManager fm = FlipboardManager.instance;
        fm.fetchSectionItems(fm.user, meta.remoteid, pageKey, userInitiated, args, new Flap.JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                FeedItem[] fetched = JsonSerializationWrapper.fromJson(JsonSerializationWrapper.toJson(result.get("items")), FeedItem[].class);
                synchronized (items) {
                    if (pageKey == null) {
                        items.clear();
                    }
                    Collections.addAll(items, fetched);
                }
                endUpdate(Message.END_UPDATE, result);
            }

            @Override
            public void notifyFailure(String message) {
                endUpdate(Message.EXCEPTION, message);
            }
        });
    }

    private void endUpdate(Message message, Object argument) {
        synchronized (this) {
            fetching = false;
        }
        notifyObservers(message, argument);
        Runnable done = runnable;
        runnable = null;
        if (done != null) {
            FlipboardManager.instance.postOnMainThread(done);
        }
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
        changed = false;
        final ContentValues values = new ContentValues();
        values.put("id", meta.remoteid);
        values.put("descriptor", JsonSerializationWrapper.toJson(meta));
        synchronized (items) {
            values.put("items", JsonSerializationWrapper.toJson(items));
        }
        FlipboardManager.instance.accessDatabase("sections", new DatabaseHandler() {
            @Override
            protected void run() {
                db.insertWithOnConflict("sections", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }
    /** The id of the user's own section, the cover stories. */
    public static final String USER_SECTION_ID = "auth/flipboard/coverstories";
}
