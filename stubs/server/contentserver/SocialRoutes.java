// Stand-in for the content server's social and magazine requests (like, flag, mark unread, save
// for later, share, flip, promote to cover, remove from magazine). Part of the
// content-server stand-in (ContentServer.route hands these paths here); it keeps what the app told
// it in memory and answers from that.
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialRoutes {
    /** "uid/oid" of each item a user likes. */
    final Set<String> likes = new HashSet<>();
    /** Each flag as it arrived: oid, type, sectionid, comment, author. */
    public final List<Map<String, String>> flags = new ArrayList<>();
    /** "uid/oid" of each item a user marked unread. */
    final Set<String> unread = new HashSet<>();
    /** Each item saved for later: service, url, title. */
    public final List<Map<String, String>> saved = new ArrayList<>();
    /** Each share on a service: oid, service. */
    public final List<Map<String, String>> shares = new ArrayList<>();
    /** The sections' feeds, which flips add to and removals take from. */
    final SectionRoutes sections;
    /** Each magazine's cover item id. */
    public final Map<String, String> covers = new HashMap<>();

    SocialRoutes(SectionRoutes sections) {
        this.sections = sections;
    }

    public synchronized boolean isLiked(String uid, String oid) {
        return likes.contains(uid + "/" + oid);
    }

    public synchronized boolean isUnread(String uid, String oid) {
        return unread.contains(uid + "/" + oid);
    }

    public synchronized boolean isFlagged(String oid) {
        return flags.stream().anyMatch(flag -> flag.get("oid") != null && flag.get("oid").equals(oid));
    }

    /** Answers the request if it is one of these routes; false leaves it to the caller. */
    synchronized boolean route(HttpExchange exchange, String path, Map<String, String> f) throws IOException {
        String uid = f.get("userid");
        String oid = f.get("oid");
        String section = f.get("sectionid");
        switch (path) {
            case "/v1/social/like":
                answer(exchange, likes.add(uid + "/" + oid), "already liked");
                return true;
            case "/v1/social/unlike":
                answer(exchange, likes.remove(uid + "/" + oid), "not liked");
                return true;
            case "/v1/social/flagItem":
                flags.add(pick(f, "oid", "type", "sectionid", "comment", "author"));
                answer(exchange, oid != null && f.get("type") != null, "no item or type");
                return true;
            case "/v1/social/markUnread":
                for (String id : oid.split(",")) {
                    unread.add(uid + "/" + id);
                }
                answer(exchange, true, null);
                return true;
            case "/v1/social/markRead":
                for (String id : oid.split(",")) {
                    unread.remove(uid + "/" + id);
                }
                answer(exchange, true, null);
                return true;
            case "/v1/social/save":
                boolean ok = f.get("url") != null && f.get("service") != null;
                if (ok) {
                    saved.add(pick(f, "service", "url", "title"));
                }
                answer(exchange, ok, "nothing to save");
                return true;
            case "/v1/social/share":
                shares.add(pick(f, "oid", "service"));
                answer(exchange, true, null);
                return true;
            case "/v1/social/flip":
                Map<String, String> item = new LinkedHashMap<>();
                item.put("id", oid);
                item.put("sourceURL", f.get("url"));
                sections.ensureLoaded();
                sections.feeds.computeIfAbsent(f.get("target"), k -> new ArrayList<>()).add(0, item);
                answer(exchange, true, null);
                return true;
            case "/v1/curator/promoteToCover":
                covers.put(section, oid);
                answer(exchange, true, null);
                return true;
            case "/v1/curator/removeItem":
                sections.ensureLoaded();
                List<Object> feed = sections.feeds.getOrDefault(section, new ArrayList<>());
                answer(exchange, feed.removeIf(i -> oid.equals(((Map<?, ?>) i).get("id"))), "no such item in " + section);
                return true;
            default:
                return false;
        }
    }

    static Map<String, String> pick(Map<String, String> fields, String... names) {
        Map<String, String> picked = new LinkedHashMap<>();
        for (String name : names) {
            picked.put(name, fields.get(name));
        }
        return picked;
    }

    static void answer(HttpExchange exchange, boolean success, String error) throws IOException {
        ContentServer.send(exchange, 200, success ? "{\"success\":true}"
                : "{\"success\":false,\"errormessage\":\"" + error + "\"}");
    }
}
