/*
 * Builds URLs for the content server and sends requests on the network manager's executor, so the
 * request methods return at once and answers arrive later through an observer on a background
 * thread. Nearly every action goes through post: it form-encodes alternating name/value arguments,
 * adds the user, device and app version to the URL, parses the JSON answer and decides between
 * success and failure. The action methods differ only in their path and fields. UpdateRequest
 * collects sections and page keys, posts them together, then moves to the main thread to hand each
 * section its answer. prefs, deviceId and appVersion must be set before any URL is built, and the
 * main-thread hops go through FlipboardManager, which this object is cast to.
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.gui.personal.ServiceIndexCallback;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.SectionListItem;
import flipboard.util.Callback;
import flipboard.util.Format;
import flipboard.util.HttpUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The app's client of the content server. Requests run off the main thread. */
public class Flap {
    /**
     * Settings store that supplies the server base URL and the content-guide edition; it must be
     * set before any URL is built, or getBaseUrl throws a NullPointerException.
     */
    public SharedPreferences prefs;
    /**
     * Default user for URLs when a call passes none; it is volatile because the executor's threads
     * read it while other threads may replace it.
     */
    public volatile User user;
    public String deviceId;
    public String appVersion;

    /**
     * Answers of post; post calls both methods on a network executor thread, never on the main
     * thread, so an implementation that touches views must move to the main thread itself.
     */
    public interface JSONResultObserver {
        void notifySuccess(FLObject result);

        void notifyFailure(String message);
    }

    /**
     * Answers of fetchStaticFile, also called on an executor thread; one of the three methods runs
     * for each fetch.
     */
    interface FileObserver {
        void onLoaded(byte[] bytes);

        void onMaintenance(String html);

        void onFailure(String error);
    }

    /**
     * Reads the server_baseurl setting and falls back to the built-in default; it is read on every
     * call, so a changed setting applies to the next request.
     */
    public String getBaseUrl() {
        return prefs.getString("server_baseurl", FlipboardManager.getDefaultBaseUrl());
    }

    /** The URL of a server path, with the user, device and app version the server asks for. */
    public String buildUrl(String path, User user) {
        // An explicit user wins over the field; with neither, the URL carries userid=0, the same
        // id the manager stores for a user not yet known.
        User u = user != null ? user : this.user;
        // Example: path /v1/users/state with no user gives base +
        // /v1/users/state?userid=0&deviceid=…&ver=…&device=android-<release>-<model>; only the
        // device info is URL-encoded, and the path must not carry its own query because a ? is
        // always added.
        return Format.format("%s%s?userid=%s&deviceid=%s&ver=%s&device=%s", getBaseUrl(), path,
                u == null ? "0" : u.uid, deviceId, appVersion, HttpUtil.urlEncode(getDeviceInfo()));
    }

    /** A path is resolved against the server's base URL; a full URL stays as it is. */
    public String resolveUrl(CharSequence url) {
        String s = url.toString();
        // Only a leading slash marks a server path: /v1/static/x becomes base + /v1/static/x,
        // while anything else, a full URL included, is returned unchanged; url must not be null.
        return s.startsWith("/") ? getBaseUrl() + s : s;
    }

    public String getDeviceInfo() {
        return Format.format("android-%s-%s", Build.VERSION.RELEASE, Build.MODEL);
    }

    /**
     * Fetches a named static file on the executor, using the user field's id and the edition
     * parameters, and reports through the observer.
     */
    void fetchStaticFile(final String name, final FileObserver observer) {
        NetworkManager.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkManager nm = NetworkManager.instance;
                try {
                    // editionParams starts with &, so it can follow the query that buildUrl
                    // already opened; passing null as the user means the user field is used.
                    Response rsp = nm.execute(nm.newRequestBuilder().url(buildUrl("/v1/static/" + name, null) + editionParams()).build(), true);
                    // 503 Service Unavailable means the server is in maintenance, and its body is
                    // the HTML page to show; every other status except 200 is a failure.
                    if (rsp.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                        observer.onMaintenance(rsp.body().string());
                    } else if (rsp.code() != HttpURLConnection.HTTP_OK) {
                        // Closes the unread body so the connection is released; the observer gets
                        // only the status.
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
        // Returns at once; the form is built, sent and parsed on the network executor.
        NetworkManager.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                FormEncodingBuilder form = new FormEncodingBuilder();
                // Reads the arguments in pairs, where i is a name and i + 1 its value. A trailing
                // name without a value is ignored, and so is any pair whose value is null, which
                // lets callers pass null for an optional field: sectionid → null, oid → "a,b"
                // sends only oid.
                for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                    if (namesAndValues[i + 1] != null) {
                        form.add(namesAndValues[i], namesAndValues[i + 1]);
                    }
                }
                NetworkManager nm = NetworkManager.instance;
                Request request = nm.newRequestBuilder().url(buildUrl(path, user)).post(form.build()).build();
                FLObject result;
                try {
                    // Any exception from sending, reading the body or parsing the JSON, not just
                    // IOException, becomes a failure whose message is its toString. The HTTP
                    // status is not checked here, so an error status with a JSON body is judged by
                    // that body.
                    Response rsp = nm.execute(request, true);
                    result = JsonSerializationWrapper.fromJson(rsp.body().string(), FLObject.class);
                } catch (Exception e) {
                    observer.notifyFailure(e.toString());
                    return;
                }
                // Only an explicit success: false counts as a failure; an answer without a success
                // field is a success. A failed answer's message comes from its errormessage field.
                if (result == null || Boolean.FALSE.equals(result.get("success"))) {
                    observer.notifyFailure(result == null ? "empty response" : result.getString("errormessage"));
                } else {
                    observer.notifySuccess(result);
                }
            }
        });
    }

    /**
     * Marks the items read in one request: their ids are comma-joined, so items a and b give
     * oid=a,b, and a null section leaves sectionid out.
     */
    void markItemsRead(User user, Section section, Collection<FeedItem> items, JSONResultObserver observer) {
        StringBuilder ids = new StringBuilder();
        for (FeedItem item : items) {
            ids.append(ids.length() == 0 ? "" : ",").append(item.id);
        }
        post("/v1/social/markRead", user, observer, "sectionid", section == null ? null : section.meta.remoteid, "oid", ids.toString());
    }

    void syncSocialFollow(User user, List<String> services, JSONResultObserver observer) {
        // Sends the service ids comma-joined in one field, e.g. [s1, s2] gives services=s1,s2.
        post("/v1/social/syncFollow", user, observer, "services", Format.join(",", services));
    }

    /** The content-guide edition the user chose, as URL parameters; none for the system's default. */
    String editionParams() {
        // Both settings are read, but only the language decides whether edition parameters are
        // sent; language de with locale de_DE gives &lang=de&locale=de_DE.
        String language = prefs.getString("content_guide_language", null);
        String locale = prefs.getString("content_guide_locale", null);
        return language == null ? "" : "&lang=" + HttpUtil.urlEncode(language) + "&locale=" + HttpUtil.urlEncode(locale);
    }

    /** Stores the user state (JSON of UserState.State) on the content server for the user. */
    void updateUserState(User user, String state, JSONResultObserver observer) {
        post("/v1/users/updateState", user, observer, "state", state);
    }

    /**
     * Starts an empty update; add sections, optionally set priority and callback, then call
     * submit.
     */
    public UpdateRequest createUpdateRequest(User user, boolean userInitiated, boolean more) {
        return new UpdateRequest(user, userInitiated, more);
    }

    /**
     * Fetches the newest items (or, with page keys, the next pages) of sections in one request; each
     * section takes its items on the main thread and tells its observers, then the callback runs.
     */
    public class UpdateRequest {
        final User user;
        final boolean userInitiated;
        /**
         * more asks for the pages after the given page keys instead of the newest items; it
         * decides whether page keys are sent and is passed on to each section's applyUpdate.
         */
        final boolean more;
        /**
         * sections and pageKeys are parallel lists: index i of pageKeys belongs to section i, and
         * a null key is kept in its place so the two lists stay aligned.
         */
        final List<Section> sections = new ArrayList<>();
        final List<String> pageKeys = new ArrayList<>();
        /** Names and values that go to the server with the request, from the sections' arguments. */
        final List<String> fields = new ArrayList<>();
        /**
         * Sent as the priority field; the request itself does not interpret it.
         */
        public int priority;
        /**
         * Runs once on the main thread after every section has been told the outcome, on success
         * and failure alike, with null as its result; it may stay null.
         */
        public Callback<Void> callback;

        UpdateRequest(User user, boolean userInitiated, boolean more) {
            this.user = user;
            this.userInitiated = userInitiated;
            this.more = more;
        }

        /** Adds a section, from the page after pageKey (null: the newest); args (a Bundle of strings) go along. */
        public void addSection(Section section, String pageKey, Object args) {
            // Both lists grow together, so their indexes stay matched.
            sections.add(section);
            pageKeys.add(pageKey);
            // Any other args object, null included, adds nothing. A Bundle's values are read with
            // getString, so a value that is not a string comes back null and post leaves it out.
            if (args instanceof Bundle) {
                for (String key : ((Bundle) args).keySet()) {
                    fields.add(key);
                    fields.add(((Bundle) args).getString(key));
                }
            }
        }

        /**
         * Sends all sections in one post, with the fields gathered so far plus the section list,
         * page keys, userInitiated and priority.
         */
        public void submit() {
            StringBuilder ids = new StringBuilder();
            StringBuilder keys = new StringBuilder();
            // Example: sections A and B with keys null and p2 give sections=A,B and pageKeys=,p2;
            // the empty slot keeps each key at its section's position.
            for (int i = 0; i < sections.size(); i++) {
                ids.append(i == 0 ? "" : ",").append(HttpUtil.urlEncode(sections.get(i).meta.remoteid));
                keys.append(i == 0 ? "" : ",").append(pageKeys.get(i) == null ? "" : pageKeys.get(i));
            }
            // When more is false the pageKeys value is null, so post leaves the field out.
            fields.addAll(Arrays.asList("sections", ids.toString(), "pageKeys", more ? keys.toString() : null,
                    "userInitiated", String.valueOf(userInitiated), "priority", String.valueOf(priority)));
            post("/v1/users/updateFeed", user, new JSONResultObserver() {
                @Override
                public void notifySuccess(final FLObject result) {
                    ((FlipboardManager) Flap.this).postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sections are updated here on the main thread; a missing sections
                            // list means no section finds an answer.
                            List<Map<String, Object>> answers = result.getList("sections");
                            for (Section section : sections) {
                                Map<String, Object> answer = null;
                                for (Map<String, Object> a : answers != null ? answers : Collections.<Map<String, Object>>emptyList()) {
                                    // Answers are matched by remoteid, not by position; the loop
                                    // does not stop at a match, so with duplicate remoteids the
                                    // last answer wins.
                                    if (section.meta.remoteid.equals(a.get("remoteid"))) {
                                        answer = a;
                                    }
                                }
                                // A section with no matching answer, or whose answer carries an
                                // errormessage, fails on its own; the other sections still apply
                                // their items.
                                if (answer == null || answer.get("errormessage") != null) {
                                    section.updateFailed(answer == null ? "no answer for the section" : (String) answer.get("errormessage"));
                                } else {
                                    // The items are turned back into JSON and parsed as FeedItem
                                    // objects; page may be null, and applyUpdate then receives
                                    // null.
                                    FeedItem[] page = JsonSerializationWrapper.fromJson(JsonSerializationWrapper.toJson(answer.get("items")), FeedItem[].class);
                                    // A magazine's answer brings its cover (toc) item; a cover the section
                                    // already has (one chosen with Set as Cover) stays.
                                    FeedItem tocItem = JsonSerializationWrapper.fromJson(JsonSerializationWrapper.toJson(answer.get("tocItem")), FeedItem.class);
                                    if (tocItem != null && section.tocItem == null) {
                                        section.setTocItem(tocItem);
                                    }
                                    section.applyUpdate(page == null ? null : Arrays.asList(page), (String) answer.get("pageKey"), more);
                                }
                            }
                            // Runs after all sections have been handled, whether each one applied
                            // its items or failed.
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }
                    });
                }

                @Override
                public void notifyFailure(final String message) {
                    ((FlipboardManager) Flap.this).postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed request fails every section with the same message.
                            for (Section section : sections) {
                                section.updateFailed(message);
                            }
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }
                    });
                }
            }, fields.toArray(new String[0]));
        }
    }

    /** The feeds and folders of one page (pageKey, null for the top) of a service's index, on the main thread. */
    public void getServiceIndex(User user, ConfigService service, String pageKey, final ServiceIndexCallback callback) {
        // A null pageKey is dropped by post, which asks for the top page.
        post("/v1/social/sectionList", user, new JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                // Items are parsed on the executor thread; only the hand-off to the callback moves
                // to the main thread.
                final SectionListItem[] items = JsonSerializationWrapper.fromJson(JsonSerializationWrapper.toJson(result.get("items")), SectionListItem[].class);
                ((FlipboardManager) Flap.this).postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Copied into an ArrayList, so the callback gets a list it can grow,
                        // unlike the fixed-size list from Arrays.asList.
                        callback.ok(new ArrayList<ContentDrawerListItem>(Arrays.asList(items)));
                    }
                });
            }

            @Override
            public void notifyFailure(final String message) {
                ((FlipboardManager) Flap.this).postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.fail(message);
                    }
                });
            }
        }, "service", service.id, "pageKey", pageKey);
    }

    /** Signs the user out of a service; the answer is the user state that remains. */
    void logout(User user, String service, JSONResultObserver observer) {
        post("/v1/users/logout", user, observer, "service", service);
    }

    public void likeUnlike(User user, boolean liking, Section section, FeedItem item, JSONResultObserver observer) {
        // The path, not a field, tells a like from an unlike; the service name comes from the
        // item.
        post(liking ? "/v1/social/like" : "/v1/social/unlike", user, observer, "oid", item.id, "service", item.socialServiceName(),
                "sectionid", section == null ? null : section.meta.remoteid);
    }

    /** Reports the item (type "inappropriate", "reportUser", ...), with an optional comment. */
    public void flagItem(User user, Section section, FeedItem item, String comment, String type, JSONResultObserver observer) {
        // A null comment or section is left out; author is the item's userid.
        post("/v1/social/flagItem", user, observer, "oid", item.id, "sectionid", section == null ? null : section.meta.remoteid,
                "type", type, "comment", comment, "author", item.userid);
    }

    /**
     * Unlike markItemsRead, it takes the section's id directly; ids are comma-joined the same way,
     * and a null sectionId is left out.
     */
    public void markUnread(User user, String sectionId, Collection<FeedItem> items, JSONResultObserver observer) {
        StringBuilder ids = new StringBuilder();
        for (FeedItem item : items) {
            ids.append(ids.length() == 0 ? "" : ",").append(item.id);
        }
        post("/v1/social/markUnread", user, observer, "sectionid", sectionId, "oid", ids.toString());
    }

    /** Saves items to the user's read-later service. */
    public class SaveRequest {
        /**
         * The user passed with every save.
         */
        final User user;

        public SaveRequest(User user) {
            this.user = user;
        }

        public void save(String service, FeedItem item, JSONResultObserver observer) {
            // Sends the item's source URL and title rather than its id.
            post("/v1/social/save", user, observer, "service", service, "url", item.sourceURL, "title", item.title);
        }
    }


    /** Makes the item the cover of the magazine section. */
    public void promoteToCover(User user, Section section, FeedItem item, JSONResultObserver observer) {
        // section must not be null here, unlike in the social actions, because its remoteid is
        // read directly.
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
        // The magazine id goes as target, and the item's id and source URL go with it.
        post("/v1/social/flip", user, observer, "target", magazineId, "oid", item.id, "url", item.sourceURL);
    }
}
