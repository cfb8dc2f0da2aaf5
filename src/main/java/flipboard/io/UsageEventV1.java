/*
 * Models one analytics interaction event. The constructor captures the user id, session id,
 * interaction type and creation time. Callers then fill a free-form field map through setField.
 * send stamps device info and hands the event to the shared uploader queue, where events are
 * chained through the next field. sendAsync instead writes a one-event batch file and uploads it
 * at once on the manager's executor, falling back to the queue if that fails. toJsonBytes
 * serializes the fixed header fields plus the field map, and the static log helpers build and send
 * common event shapes.
 */
package flipboard.io;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import flipboard.abtest.Experiments;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.UserState$TargetAuthor;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.SharedJavaUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UsageEventV1 {
    /**
     * Shared log used for serialization errors and for failures in the performance helpers.
     */
    static Log log = Log.getLog("usage");

    public final String userId;
    public final String sessionId;
    public final String interactionType;
    /**
     * Serialized under the key "contentid" only when non-null.
     */
    public String contentId = null;
    /**
     * Creation time in milliseconds. The log helpers subtract the duration from it so that it
     * marks the start of the action. It is serialized as seconds with three decimals.
     */
    public long timeMillis;
    /**
     * In milliseconds, and serialized only when positive.
     */
    public long duration;
    /**
     * Free-form fields written under "interactionData". The constructor always creates it empty,
     * and setField adds or removes entries.
     */
    public final FLObject interactionData;

    /**
     * Singly linked queue link owned by the uploader, set under the manager's lock in enqueue.
     */
    UsageEventV1 next;

    /**
     * When set, the uploader releases this key through the manager once the event is queued or
     * sent asynchronously; logCompose sets it to "compose".
     */
    String composeKey;

    /**
     * With no logged-in user, userId is null. With no manager instance, sessionId is null.
     */
    public UsageEventV1(String interactionType) {
        User user = FlipboardManager.instance.user;
        this.userId = user == null ? null : user.uid;
        this.sessionId = UsageManagerV1.instance != null ? UsageManagerV1.instance.sessionId : null;
        this.interactionType = interactionType;
        this.timeMillis = System.currentTimeMillis();
        this.interactionData = new FLObject();
    }

    /** Allow adding arbitrary fields to this event. A null value removes the field. */
    public final void setField(String name, Object value) {
        // A null name is ignored rather than stored.
        if (name == null) {
            return;
        }
        if (value == null) {
            interactionData.remove(name);
        } else {
            interactionData.put(name, value);
        }
    }

    public final Object getField(String name) {
        return interactionData != null ? interactionData.get(name) : null;
    }

    /** Adds the users and services an item was referred by, or the item's own user and service. */
    public final void addSourceItems(FeedItem item) {
        // Referrers take precedence: if the item has any referring items, each non-null one adds
        // its user and service, and the item's own pair is skipped. For example, two referrers
        // yield two source entries.
        if (item != null && item.referredByItems != null && item.referredByItems.size() > 0) {
            for (FeedItem sourceItem : item.referredByItems) {
                if (sourceItem != null) {
                    // The list is fetched or created for each entry, so repeated calls keep
                    // appending to the same "source" list.
                    List<Map> sources = interactionData.getList("source");
                    if (sources == null) {
                        sources = new ArrayList<>();
                        interactionData.put("source", sources);
                    }
                    sources.add(new FLObject("id", sourceItem.userid, "serviceId", sourceItem.service));
                }
            }
        } else if (item != null && item.service != null && item.userid != null) {
            List<Map> sources = interactionData.getList("source");
            if (sources == null) {
                sources = new ArrayList<>();
                interactionData.put("source", sources);
            }
            sources.add(new FLObject("id", item.userid, "serviceId", item.service));
        }
    }

    /** Stores the bundle contents as the "from" field. */
    public final void addFromBundle(Bundle from) {
        // The whole bundle becomes one nested object, replacing any earlier "from" value.
        setField("from", new FLObject(from));
    }

    public final void send() {
        // Device fields are written at send time and overwrite any same-named fields set earlier.
        addDeviceInfo();
        // Requires the manager singleton to exist. enqueue also releases any compose key.
        UsageManagerV1.instance.uploader.enqueue(this);
    }

    /** Uploads this event right away on a background thread, falling back to the normal queue on failure. */
    public final void sendAsync() {
        final UsageEventV1 event = this;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                event.addDeviceInfo();
                UsageManagerV1$Uploader uploader = UsageManagerV1.instance.uploader;
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    if (FlipboardManager.instance.debugBuild) {
                        throw new RuntimeException("Wrong thread. This method does network calls, so don't run it on the UI thread");
                    }
                    Log.defaultLog.debug("Wrong thread. This method does network calls, so don't run it on the UI thread");
                }
                // When uploads are deferred, the event simply joins the normal queue.
                if (FlipboardManager.instance.deferUsageUpload) {
                    uploader.enqueue(event);
                } else {
                    try {
                        // The file is named from the current milliseconds inside the usage
                        // directory. It holds a complete one-event batch: header, escaped event,
                        // footer, in the same format as pending files.
                        File file = new File(uploader.manager.usageDir, Format.format("highprio-%s.json", System.currentTimeMillis()));
                        RandomAccessFile w = new RandomAccessFile(file, "rw");
                        try {
                            // The header carries the manager's current user id, not this event's
                            // userId.
                            uploader.writeHeader(w, uploader.manager.currentUserId);
                            UsageManagerV1$Uploader.writeEscaped(w, event.toJsonBytes());
                            UsageManagerV1$Uploader.writeFooter(w);
                        } finally {
                            w.close();
                        }
                        // An upload failure re-queues the event. The file is deleted in either
                        // case, so afterwards the event survives only in the queue.
                        try {
                            uploader.uploadFile(file);
                        } catch (IOException e) {
                            uploader.enqueue(event);
                            Log.defaultLog.debug("Failed to upload high priority usage right away, putting it on the normal schedule", e);
                        } finally {
                            file.delete();
                        }
                    } catch (Exception e) {
                        Log.defaultLog.error(e);
                        uploader.enqueue(event);
                    }
                    // The key is released here because the successful path never passes through
                    // enqueue.
                    if (event.composeKey != null) {
                        uploader.manager.releaseComposeKey(event.composeKey);
                    }
                }
                return null;
            }
        }.executeOnExecutor(UsageManagerV1.instance.executor);
    }

    final void addDeviceInfo() {
        setField("OS", "android");
        // Combines the release name with the API level, separated by a slash.
        setField("OSVersion", Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
        setField("deviceModel", Build.MANUFACTURER);
        setField("deviceVersion", Build.MODEL);
        setField("appMode", FlipboardManager.instance.appMode);
        // The network type is added only when the network manager exists.
        if (NetworkManager.instance != null) {
            setField("network", NetworkManager.instance.getNetworkType());
        }
        if (FlipboardManager.instance != null) {
            if (FlipboardManager.instance.getActivatedVersion() != null) {
                setField("activatedVersion", FlipboardManager.instance.getActivatedVersion());
            }
            if (Experiments.getActiveTests() != null) {
                setField("tests", Experiments.getActiveTests());
            }
        }
        // A build-time flag adds a "variant" field.
        if (FlipboardManager.isChinaBuild) {
            setField("variant", "china");
        }
    }

    /**
     * Builds the JSON by hand. sessionId, contentId and interactionType are placed between quotes
     * exactly as given, and only interactionData goes through the JSON serializer.
     */
    final byte[] toJsonBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        UTF8StreamWriter w;
        try {
            w = new UTF8StreamWriter(baos);
            // writes header
            w.write("{\"sessionId\":\"%s\",", sessionId);
            if (contentId != null) {
                w.write("\"contentid\":\"%s\",", contentId);
            }
            w.write("\"interactionType\":\"%s\",", interactionType);
            // Milliseconds become seconds with three decimals; for example, 1500123 is written as
            // 1500.123 and a duration of 2050 as 2.050.
            w.write("\"time\":%d.%03d,", timeMillis / 1000, timeMillis % 1000);
            if (duration > 0) {
                w.write("\"duration\":%d.%03d,", duration / 1000, duration % 1000);
            }
            w.write("\"interactionData\":");
            JsonSerializationWrapper.writeTo(interactionData, w);
            w.write("}");
        } catch (IOException e) {
            log.error(e);
        } finally {
            // Closing a ByteArrayOutputStream keeps its contents, so toByteArray below still
            // returns the data.
            SharedJavaUtil.closeQuietly(baos);
        }
        return baos.toByteArray();
    }

    /** Convenient string representation, mostly for debugging. */
    @Override
    public String toString() {
        return JavaUtil.bytesToString(toJsonBytes());
    }

    /**
     * Sends a "social" event. A positive duration backdates the time; for example, created at
     * 10000 with a duration of 3000, the time becomes 7000 and the duration is serialized as
     * 3.000.
     */
    public static void logSocialShare(String actionType, long durationMillis, Section section, FeedItem item, UserState$TargetAuthor targetAuthor) {
        UsageEventV1 event = new UsageEventV1("social");
        if (durationMillis > 0) {
            event.timeMillis -= durationMillis;
        }
        event.duration = durationMillis;
        if (item != null) {
            if (item.id != null) {
                event.contentId = item.id;
            }

            // A null partner id reaches setField as a removal, which leaves a fresh event
            // unchanged.
            event.setField("partnerID", item.getPartnerID());
        }
        event.setField("type", actionType);

        if (targetAuthor != null && targetAuthor.serviceName != null) {
            event.setField("targetService", targetAuthor.serviceName);
            if (targetAuthor.authorID != null) {
                event.setField("targetId", targetAuthor.authorID);
            }
        }

        // The section's remote id is preferred, then the item's section id; an empty result is
        // skipped below.
        String sectionIdentifier = section != null && section.meta.remoteid != null ? section.meta.remoteid
                : (item != null && item.sectionID != null ? item.sectionID : null);

        if (section != null) {
            // Requires the section's partnerMeta to be non-null.
            event.setField("sectionPartnerID", section.partnerMeta.partnerId);
        }
        if (sectionIdentifier != null && sectionIdentifier.length() != 0) {
            event.setField("sectionIdentifier", sectionIdentifier);
        }

        if (item != null) {
            event.setField("sourceURL", item.sourceURL);
            event.addSourceItems(item);
        }
        event.send();
    }

    /**
     * Sends a fixed set of section-share fields; null arguments are left out because setField
     * removes them.
     */
    public static void logSectionShare(boolean didPost, int sectionCount, String sectionId, String sourceUrl, String serviceId) {
        UsageEventV1 event = new UsageEventV1("social");
        event.setField("count", sectionCount);
        event.setField("exitPath", didPost ? "success" : "fail");
        event.setField("from", "promote_mag_prompt");
        event.setField("isSectionShare", true);
        event.setField("itemType", "section");
        event.setField("sectionIdentifier", sectionId);
        event.setField("sourceURL", sourceUrl);
        event.setField("targetService", serviceId);
        event.setField("type", "shared");
        event.send();
    }

    /**
     * Sends a "compose" social event and sets the compose key so the uploader releases it when the
     * event is queued.
     */
    public static void logCompose(long durationMillis, String serviceName, String sourceURL, Section section) {
        UsageEventV1 event = new UsageEventV1("social");
        if (durationMillis > 0) {
            event.timeMillis -= durationMillis;
        }
        event.duration = durationMillis;
        event.setField("type", "compose");
        event.composeKey = "compose";

        if (serviceName != null) {
            event.setField("targetService", serviceName);
        }

        if (sourceURL != null) {
            event.setField("sourceURL", sourceURL);
        }

        if (section != null) {
            event.setField("sectionPartnerID", section.partnerMeta.partnerId);
        }

        event.send();
    }

    /**
     * type must be non-null. Bundle entries are copied after the service fields, so same-named
     * bundle keys override them. loginType is set last and overrides a bundle key of that name.
     */
    public static void logConfigure(String type, long durationMillis, String service, String serviceAction, Bundle bundle) {
        UsageEventV1 event = new UsageEventV1("configure");
        if (durationMillis > 0) {
            event.timeMillis -= durationMillis;
        }
        event.duration = durationMillis;

        if (type.length() != 0) { event.setField("serviceAction", type); }
        if (service != null && service.length() != 0) {
            event.setField("service", service);

            // For two named services, the user's account subscription level is added when an
            // account exists; this requires a non-null user.
            if (service.equals("nytimes")) {
                Account account = FlipboardManager.instance.user.getAccount(service);
                if (account != null) {
                    event.setField("subscriptionLevel", account.userInfo.subscriptionLevel);
                }
            }
            if (service.equals("ft")) {
                Account account = FlipboardManager.instance.user.getAccount(service);
                if (account != null) {
                    event.setField("subscriptionLevel", account.userInfo.subscriptionLevel);
                }
            }
        }

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                event.setField(key, value);
            }
        }

        if (serviceAction != null && serviceAction.length() != 0) { event.setField("loginType", serviceAction); }

        event.send();
    }

    /**
     * payload must be non-null, and a payload entry named "id" replaces the id argument.
     */
    public static void logEvent(String id, Map<String, Object> payload) {
        UsageEventV1 event = new UsageEventV1("event");
        event.setField("id", id);
        for (Map.Entry<String, Object> entry : payload.entrySet()) {
            event.setField(entry.getKey(), entry.getValue());
        }
        event.send();
    }

    /**
     * A null key sends an event carrying only the id.
     */
    public static void logEventField(String eventID, String fieldKey, Object fieldValue) {
        UsageEventV1 event = new UsageEventV1("event");
        event.setField("id", eventID);
        if (fieldKey != null) {
            event.setField(fieldKey, fieldValue);
        }
        event.send();
    }

    public static void logSimpleEvent(String eventID) {
        logEventField(eventID, null, null);
    }

    /**
     * For two named services, records whether an account exists and its subscription level. Only
     * the first service also records entitlement. Any other service adds nothing.
     */
    public final void addAccountState(String service) {
        if (service != null && service.equals("nytimes")) {
            Account account = FlipboardManager.instance.user.getAccount("nytimes");
            boolean authenticated = account != null;
            setField("authenticated", authenticated);
            if (authenticated) {
                setField("subscribed", account.userInfo.subscriptionLevel);
                setField("entitled", account.isEntitled());
            }
        } else if (service != null && service.equals("ft")) {
            Account account = FlipboardManager.instance.user.getAccount("ft");
            boolean authenticated = account != null;
            setField("authenticated", authenticated);
            if (authenticated) {
                setField("subscribed", account.userInfo.subscriptionLevel);
            }
        }
    }

    /**
     * A fixed rate of 1.0, which is reported in the "sample" field.
     */
    private static float getSampleRate() {
        return 1.0f;
    }

    /**
     * Returns true in every case, so logTiming and logCount always send.
     */
    public static boolean isEnabled() {
        getSampleRate();
        return true;
    }

    public static void logTiming(String metric, long durationMillis) {
        if (!isEnabled()) {
            return;
        }

        // For example, 1250 ms becomes 1.25 seconds.
        double seconds = durationMillis / 1000.0;

        // Failures are logged as warnings so that performance logging never throws to the caller.
        try {
            UsageEventV1 event = new UsageEventV1("performance");

            ArrayList<FLObject> metrics = new ArrayList<FLObject>(1);
            metrics.add(createMetric(metric, seconds, false));
            event.setField("metrics", metrics);
            event.setField("sample", getSampleRate());
            event.send();
        } catch (Exception e) {
            log.warning(e.toString());
        }
    }

    /**
     * Each call sends one metric with value 1 tagged with "sum" aggregation, so the server can add
     * the counts together.
     */
    public static void logCount(String metric) {
        if (!isEnabled()) {
            return;
        }

        try {
            UsageEventV1 event = new UsageEventV1("performance");

            ArrayList<FLObject> metrics = new ArrayList<FLObject>(1);
            metrics.add(createMetric(metric, 1, true));

            event.setField("metrics", metrics);
            event.setField("sample", getSampleRate());
            event.send();
        } catch (Exception e) {
            log.warning(e.toString());
        }
    }

    /**
     * Builds one name and value metric entry; the aggregation tag is added only for counts.
     */
    public static FLObject createMetric(String metricName, Number metricValue, boolean isCount) {
        FLObject metric = new FLObject();
        metric.set("name", metricName);
        metric.set("value", metricValue);
        if (isCount) {
            metric.set("aggregation", "sum");
        }
        return metric;
    }
}
