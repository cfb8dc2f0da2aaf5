package flipboard.service;

import android.app.Activity;

import flipboard.gui.FLToast;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Fetches the items of sections from the content server, so they can be read offline. */
public class SyncJob {
    final Activity activity;
    final List<Section> sections;

    public SyncJob(Activity activity, List<Section> sections) {
        this.activity = activity;
        this.sections = new ArrayList<>(sections);
    }

    /** Asks for each section's items; each section takes its items as they arrive. */
    public void start() {
        final FlipboardManager fm = FlipboardManager.instance;
        for (final Section section : sections) {
            fm.post("/v1/users/updateFeed", fm.user, new Flap.JSONResultObserver() {
                @Override
                public void notifySuccess(FLObject result) {
                    final FeedItem[] items = JsonSerializationWrapper.fromJson(JsonSerializationWrapper.toJson(result.get("items")), FeedItem[].class);
                    fm.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            section.items.clear();
                            section.items.addAll(Arrays.asList(items));
                        }
                    });
                }

                @Override
                public void notifyFailure(final String message) {
                    fm.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FLToast.showError(activity, message);
                        }
                    });
                }
            }, "sectionid", section.meta.remoteid);
        }
    }
}
