// Stand-in for the content server's section feeds (part of the content-server stand-in, see
// ContentServer.java): answers POST /v1/sections/items with a page of the section's items, read
// from data/sections.json (section remote id -> its items). The newest page comes without pageKey;
// a pageKey (an item's own) asks for the items after that item. Each item carries its pageKey.
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FeedRoutes {
    static final int PAGE_SIZE = 3;

    /** Answers the request if it is a feed request; false if it is not one. */
    @SuppressWarnings("unchecked")
    static boolean route(ContentServer server, HttpExchange exchange, String path, Map<String, String> fields) throws IOException {
        if (!path.equals("/v1/sections/items")) {
            return false;
        }
        String json = new String(Files.readAllBytes(new File(server.dataDir, "sections.json").toPath()), StandardCharsets.UTF_8);
        List<Map<String, Object>> all = (List<Map<String, Object>>) ContentServer.parse(json).get(fields.get("sections"));
        if (all == null) {
            ContentServer.send(exchange, 200, "{\"success\":false,\"errormessage\":\"no such section\"}");
            return true;
        }
        int start = fields.get("pageKey") == null ? 0 : Integer.parseInt(fields.get("pageKey"));
        int end = Math.min(all.size(), start + PAGE_SIZE);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < end; i++) {
            Map<String, Object> item = new LinkedHashMap<>(all.get(i));
            item.put("pageKey", String.valueOf(i + 1));
            page.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("items", page);
        answer.put("EOF", end == all.size());
        ContentServer.send(exchange, 200, ContentServer.gson.toJson(answer));
        return true;
    }
}
