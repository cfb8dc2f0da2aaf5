package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.activities.FeedActivity;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.util.Observer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.CopyOnWriteArrayList;

import java.util.ArrayList;
import java.util.List;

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
        /** Visibility of the magazine this section is ("public", ...). */
        public String magazineVisibility;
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
    }

    public String getTitle() {
        return meta.title;
    }

    /** What a section tells its observers. */
    public enum Message { NEW_TOC_ITEM, END_UPDATE }

    /** A section's items as the server sends them. */
    static class Feed {
        List<FeedItem> items = new ArrayList<>();
        boolean EOF;
    }

    /** The section's own cover item; its mainItem is the item shown as cover. */
    public FeedItem tocItem;
    public String strategy;
    boolean endOfFeed;
    boolean changed;
    private final List<Observer<Section, Message, Object>> observers = new CopyOnWriteArrayList<>();

    /** A section showing one item in detail. */
    public Section(FeedItem item, FeedItem detailItem) {
        this(new Meta());
        meta.remoteid = detailItem.id;
        meta.title = detailItem.title;
        meta.service = detailItem.service;
        items.add(item);
    }

    public Section(FeedSectionLink link) {
        this(new Meta());
        meta.remoteid = link.remoteid;
        meta.title = link.title;
        meta.service = link.service;
    }

    /** The user can change the section: it is one of the user's magazines. */
    public boolean isEditableBy(User user) {
        for (flipboard.model.Magazine magazine : user.getMagazines()) {
            if (magazine.remoteid.equals(meta.remoteid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMutable() {
        return meta.mutable;
    }

    public boolean isEndOfFeed() {
        return endOfFeed;
    }

    public void setTocItem(FeedItem item) {
        tocItem = item;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** Writes a changed section (its description and cover) to the app's files. */
    public void persist() {
        if (!changed) {
            return;
        }
        FLObject saved = new FLObject("meta", meta, "tocItem", tocItem);
        File file = new File(FlipboardManager.instance.appContext.getFilesDir(), "section-" + Integer.toHexString(meta.remoteid.hashCode()) + ".json");
        try (Writer out = new FileWriter(file)) {
            JsonSerializationWrapper.writeTo(saved, out);
            changed = false;
        } catch (IOException e) {
            FlipboardManager.log.warning("failed to save section %s: %s", meta.remoteid, e);
        }
    }

    /** Fetches the section's items from the server again; done (may be null) runs when the answer is in. */
    public void refresh(final Runnable done) {
        FlipboardManager.instance.updateFeed(FlipboardManager.instance.user, this, new Flap.JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                Feed feed = JsonSerializationWrapper.fromJson(JsonSerializationWrapper.toJson(result), Feed.class);
                synchronized (items) {
                    items.clear();
                    items.addAll(feed.items);
                }
                endOfFeed = feed.EOF;
                if (done != null) {
                    done.run();
                }
            }

            @Override
            public void notifyFailure(String message) {
                FlipboardManager.log.warning("failed to refresh %s: %s", meta.remoteid, message);
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    public void addObserver(Observer<Section, Message, Object> observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer<Section, Message, Object> observer) {
        observers.remove(observer);
    }

    public void notifyObservers(Message message, Object arg) {
        for (Observer<Section, Message, Object> observer : observers) {
            observer.notify(this, message, arg);
        }
    }

    /** Opens the section's feed screen. */
    public Intent createIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, FeedActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent.putExtra("sid", meta.remoteid);
    }
}
