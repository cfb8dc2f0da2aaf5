// Stand-in for the content server's answers to the settings screens (part of ContentServer, which
// can't be had here): the content guide with the edition the app asked for marked current, and the
// user's notification settings. Each answer is computed from the request, the server's in-memory
// state and the data folder (stubs/data).
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

class SettingsRoutes {
    /** Answers the request when it is one of these; returns false to leave it to ContentServer. */
    @SuppressWarnings("unchecked")
    static boolean route(ContentServer server, HttpExchange exchange, String path, byte[] body) throws IOException {
        Map<String, String> fields = ContentServer.fields(exchange, path, body);
        switch (path) {
            case "/v1/static/contentGuide.json": {
                server.requests.add(fields);
                Map<String, Object> guide = ContentServer.parse(read(server, "static/contentGuide.json"));
                for (Map<String, Object> edition : (List<Map<String, Object>>) guide.get("editions")) {
                    edition.put("currentEdition", edition.get("language").equals(fields.get("lang"))
                            && edition.get("locale").equals(fields.get("locale")));
                }
                ContentServer.send(exchange, 200, ContentServer.gson.toJson(guide));
                return true;
            }
            case "/v1/users/updateNotificationSettings": {
                server.requests.add(fields);
                synchronized (server) {
                    String state = server.userState;
                    if (state == null) {
                        ContentServer.send(exchange, 200, "{\"success\":false,\"errormessage\":\"not signed in\"}");
                        return true;
                    }
                    Map<String, Object> user = ContentServer.parse(state);
                    user.put("notificationSettings", ContentServer.parse(fields.get("settings")));
                    server.userState = ContentServer.gson.toJson(user);
                }
                ContentServer.send(exchange, 200, "{\"success\":true}");
                return true;
            }
            default:
                return false;
        }
    }

    static String read(ContentServer server, String name) throws IOException {
        return new String(Files.readAllBytes(new File(server.dataDir, name).toPath()), StandardCharsets.UTF_8);
    }
}
