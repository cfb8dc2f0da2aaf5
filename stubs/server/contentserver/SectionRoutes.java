// Part of the content-server stand-in (see ContentServer): the requests of the app's personal
// screens. Section updates (/v1/users/updateFeed) page through the feeds it holds, seeded from
// stubs/data/feeds.json, leaving out the items flagged and those of the authors muted in the user
// state it holds, and give a magazine its cover (toc) item; a service's index
// (/v1/social/sectionList) comes from stubs/data/services.json; sign-out (/v1/users/logout) drops
// the service's account from the user state it holds (all of it for "flipboard" or no service) and
// answers the state that remains.
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SectionRoutes {
    static final int PAGE_SIZE = 3;

    final ContentServer server;
    /** Each section's items, newest first, by remote id. */
    public final Map<String, List<Object>> feeds = new ConcurrentHashMap<>();
    private boolean loaded;

    SectionRoutes(ContentServer server) {
        this.server = server;
    }

    /** Forgets the feeds' changes: they are read again from the data when next asked for. */
    void reset() {
        feeds.clear();
        loaded = false;
    }

    @SuppressWarnings("unchecked")
    synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (Map.Entry<String, Object> feed : read("feeds.json").entrySet()) {
            feeds.put(feed.getKey(), new ArrayList<>((List<Object>) feed.getValue()));
        }
    }

    /** Holds these items (JSON array) for the section from now on. */
    @SuppressWarnings("unchecked")
    public void setFeed(String remoteid, String itemsJson) {
        ensureLoaded();
        feeds.put(remoteid, ContentServer.gson.fromJson(itemsJson, List.class));
    }

    boolean handle(HttpExchange exchange, String path, Map<String, String> fields) throws IOException {
        if (path.equals("/v1/users/updateFeed")) {
            ContentServer.send(exchange, 200, ContentServer.gson.toJson(update(fields)));
        } else if (path.equals("/v1/social/sectionList")) {
            ContentServer.send(exchange, 200, ContentServer.gson.toJson(sectionList(fields)));
        } else if (path.equals("/v1/users/logout")) {
            ContentServer.send(exchange, 200, logout(fields.get("service")));
        } else {
            return false;
        }
        return true;
    }

    /** One page per asked section: from its page key (an offset), or the newest without one. */
    @SuppressWarnings("unchecked")
    Map<String, Object> update(Map<String, String> fields) {
        ensureLoaded();
        String[] ids = fields.getOrDefault("sections", "").split(",", -1);
        String[] keys = fields.getOrDefault("pageKeys", "").split(",", -1);
        List<Object> sections = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            String id = URLDecoder.decode(ids[i], StandardCharsets.UTF_8);
            List<Object> items = feeds.get(id);
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("remoteid", id);
            sections.add(section);
            if (items == null) {
                section.put("errormessage", "no such section");
                continue;
            }
            items = visible(id, items);
            if (id.contains("magazine%2F") && !items.isEmpty()) {
                // The cover shows the item promoted to it, else the newest.
                String promoted = server.social.covers.get(id);
                Object cover = items.get(0);
                for (Object item : items) {
                    cover = promoted != null && promoted.equals(((Map<?, ?>) item).get("id")) ? item : cover;
                }
                section.put("tocItem", Map.of("id", id + "/cover", "type", "sectionCover", "mainItem", cover));
            }
            int from = i < keys.length && !keys[i].isEmpty() ? Integer.parseInt(keys[i]) : 0;
            int to = Math.min(items.size(), from + PAGE_SIZE);
            List<Object> page = new ArrayList<>();
            for (int n = Math.min(from, to); n < to; n++) {
                // Each item carries the page key of the items after it.
                Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) items.get(n));
                item.put("pageKey", String.valueOf(n + 1));
                page.add(item);
            }
            section.put("items", page);
            section.put("pageKey", to < items.size() ? String.valueOf(to) : null);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("sections", sections);
        return answer;
    }

    /** The items less those flagged and those of authors muted everywhere or in the section. */
    @SuppressWarnings("unchecked")
    List<Object> visible(String id, List<Object> items) {
        String state = server.userState;
        Object data = get(state == null ? null : ContentServer.parse(state), "userState", "state", "data");
        List<Map<String, Object>> muted = new ArrayList<>();
        for (Object authors : new Object[] {get(data, "mutedAuthors"), get(get(data, "mutedAuthorsForSectionIdentifiers"), id)}) {
            if (authors != null) {
                muted.addAll((List<Map<String, Object>>) authors);
            }
        }
        List<Object> visible = new ArrayList<>();
        for (Object i : items) {
            Map<?, ?> item = (Map<?, ?>) i;
            boolean hidden = server.social.isFlagged((String) item.get("id"));
            for (Map<String, Object> author : muted) {
                hidden |= author.get("authorUsername") != null && author.get("authorUsername").equals(item.get("authorUsername"))
                        && (author.get("serviceName") == null || author.get("serviceName").equals(item.get("service")));
            }
            if (!hidden) {
                visible.add(item);
            }
        }
        return visible;
    }

    static Object get(Object map, String... keys) {
        for (String key : keys) {
            map = map instanceof Map ? ((Map<?, ?>) map).get(key) : null;
        }
        return map;
    }

    Map<String, Object> sectionList(Map<String, String> fields) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Object service = read("services.json").get(fields.get("service"));
        Object items = service == null ? null : ((Map<?, ?>) service).get(fields.getOrDefault("pageKey", ""));
        answer.put("success", items != null);
        if (items == null) {
            answer.put("errormessage", "no index for " + fields.get("service") + " " + fields.get("pageKey"));
        } else {
            answer.put("items", items);
        }
        return answer;
    }

    String logout(String service) throws IOException {
        synchronized (server) {
            return logoutLocked(service);
        }
    }

    @SuppressWarnings("unchecked")
    private String logoutLocked(String service) throws IOException {
        if (server.userState != null && service != null && !"flipboard".equals(service)) {
            Map<String, Object> state = ContentServer.parse(server.userState);
            ((List<Map<String, Object>>) state.get("accounts")).removeIf(a -> service.equals(a.get("service")));
            server.userState = ContentServer.gson.toJson(state);
        } else {
            server.userState = null;
        }
        return server.userState != null ? server.userState
                : new String(Files.readAllBytes(new File(server.dataDir, "user-anonymous.json").toPath()), StandardCharsets.UTF_8);
    }

    Map<String, Object> read(String name) {
        try {
            return ContentServer.parse(new String(Files.readAllBytes(new File(server.dataDir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
