package flipboard.service;

import android.content.SharedPreferences;
import android.os.Build;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.util.Format;
import flipboard.util.HttpUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/** The app's client of the content server. Requests run off the main thread. */
public class Flap {
    public SharedPreferences prefs;
    public volatile User user;
    public String deviceId;
    public String appVersion;

    public interface JSONResultObserver {
        void notifySuccess(FLObject result);

        void notifyFailure(String message);
    }

    interface FileObserver {
        void onLoaded(byte[] bytes);

        void onMaintenance(String html);

        void onFailure(String error);
    }

    public String getBaseUrl() {
        return prefs.getString("server_baseurl", FlipboardManager.getDefaultBaseUrl());
    }

    /** The URL of a server path, with the user, device and app version the server asks for. */
    public String buildUrl(String path, User user) {
        User u = user != null ? user : this.user;
        return Format.format("%s%s?userid=%s&deviceid=%s&ver=%s&device=%s", getBaseUrl(), path,
                u == null ? "0" : u.uid, deviceId, appVersion, HttpUtil.urlEncode(getDeviceInfo()));
    }

    /** A path is resolved against the server's base URL; a full URL stays as it is. */
    public String resolveUrl(CharSequence url) {
        String s = url.toString();
        return s.startsWith("/") ? getBaseUrl() + s : s;
    }

    public String getDeviceInfo() {
        return Format.format("android-%s-%s", Build.VERSION.RELEASE, Build.MODEL);
    }

    void fetchStaticFile(final String name, final FileObserver observer) {
        NetworkManager.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkManager nm = NetworkManager.instance;
                try {
                    Response rsp = nm.execute(nm.newRequestBuilder().url(buildUrl("/v1/static/" + name, null)).build(), true);
                    if (rsp.code() == 503) {
                        observer.onMaintenance(rsp.body().string());
                    } else if (rsp.code() != 200) {
                        rsp.body().close();
                        observer.onFailure("unexpected response: " + rsp.code());
                    } else {
                        observer.onLoaded(rsp.body().bytes());
                    }
                } catch (IOException e) {
                    observer.onFailure(e.toString());
                }
            }
        });
    }

    /** Posts the names and values as a form to a server path and hands on the JSON answer. */
    void post(final String path, final User user, final JSONResultObserver observer, final String... namesAndValues) {
        NetworkManager.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                FormEncodingBuilder form = new FormEncodingBuilder();
                for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                    if (namesAndValues[i + 1] != null) {
                        form.add(namesAndValues[i], namesAndValues[i + 1]);
                    }
                }
                NetworkManager nm = NetworkManager.instance;
                Request request = nm.newRequestBuilder().url(buildUrl(path, user)).post(form.build()).build();
                FLObject result;
                try {
                    Response rsp = nm.execute(request, true);
                    result = JsonSerializationWrapper.fromJson(rsp.body().string(), FLObject.class);
                } catch (Exception e) {
                    observer.notifyFailure(e.toString());
                    return;
                }
                if (result == null || Boolean.FALSE.equals(result.get("success"))) {
                    observer.notifyFailure(result == null ? "empty response" : result.getString("errormessage"));
                } else {
                    observer.notifySuccess(result);
                }
            }
        });
    }

    void markItemsRead(User user, Section section, Collection<FeedItem> items, JSONResultObserver observer) {
        StringBuilder ids = new StringBuilder();
        for (FeedItem item : items) {
            ids.append(ids.length() == 0 ? "" : ",").append(item.id);
        }
        post("/v1/social/markRead", user, observer, "sectionid", section == null ? null : section.meta.remoteid, "oid", ids.toString());
    }

    void syncSocialFollow(User user, List<String> services, JSONResultObserver observer) {
        post("/v1/social/syncFollow", user, observer, "services", Format.join(",", services));
    }

    public void likeUnlike(User user, boolean liking, Section section, FeedItem item, JSONResultObserver observer) {
        post(liking ? "/v1/social/like" : "/v1/social/unlike", user, observer, "oid", item.id, "service", item.socialServiceName(),
                "sectionid", section == null ? null : section.meta.remoteid);
    }

    /** Reports the item (type "inappropriate", "reportUser", ...), with an optional comment. */
    public void flagItem(User user, Section section, FeedItem item, String comment, String type, JSONResultObserver observer) {
        post("/v1/social/flagItem", user, observer, "oid", item.id, "sectionid", section == null ? null : section.meta.remoteid,
                "type", type, "comment", comment, "author", item.userid);
    }

    public void markUnread(User user, String sectionId, Collection<FeedItem> items, JSONResultObserver observer) {
        StringBuilder ids = new StringBuilder();
        for (FeedItem item : items) {
            ids.append(ids.length() == 0 ? "" : ",").append(item.id);
        }
        post("/v1/social/markUnread", user, observer, "sectionid", sectionId, "oid", ids.toString());
    }

    /** Saves items to the user's read-later service. */
    public class SaveRequest {
        final User user;

        public SaveRequest(User user) {
            this.user = user;
        }

        public void save(String service, FeedItem item, JSONResultObserver observer) {
            post("/v1/social/save", user, observer, "service", service, "url", item.sourceURL, "title", item.title);
        }
    }

    /** Asks for the section's items. */
    public void updateFeed(User user, Section section, JSONResultObserver observer) {
        post("/v1/users/updateFeed", user, observer, "sectionid", section.meta.remoteid);
    }

    /** Makes the item the cover of the magazine section. */
    public void promoteToCover(User user, Section section, FeedItem item, JSONResultObserver observer) {
        post("/v1/curator/promoteToCover", user, observer, "sectionid", section.meta.remoteid, "oid", item.id);
    }

    /** Takes the item out of the magazine section. */
    public void removeItem(User user, Section section, FeedItem item, JSONResultObserver observer) {
        post("/v1/curator/removeItem", user, observer, "sectionid", section.meta.remoteid, "oid", item.id);
    }

    /** Shares the item on its social service (a retweet, a share, ...). */
    public void share(User user, Section section, FeedItem item, JSONResultObserver observer) {
        post("/v1/social/share", user, observer, "oid", item.id, "service", item.service,
                "sectionid", section == null ? null : section.meta.remoteid);
    }

    /** Flips the item into one of the user's magazines. */
    public void flip(User user, String magazineId, FeedItem item, JSONResultObserver observer) {
        post("/v1/social/flip", user, observer, "target", magazineId, "oid", item.id, "url", item.sourceURL);
    }
}
