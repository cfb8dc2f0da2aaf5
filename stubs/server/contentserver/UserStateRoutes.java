// Part of the content-server stand-in (ContentServer): keeps the user state data that the app
// sends (flipboard.service.User.updateState, form field "state") with the user the server holds,
// so that the next /v1/users/state answer carries it as "userState".
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

class UserStateRoutes {
    static void updateState(ContentServer server, HttpExchange exchange, Map<String, String> fields) throws IOException {
        synchronized (server) {
            String current = server.userState != null ? server.userState
                    : new String(Files.readAllBytes(new File(server.dataDir, "user-anonymous.json").toPath()), StandardCharsets.UTF_8);
            Map<String, Object> user = ContentServer.parse(current);
            user.put("userState", Map.of("state", ContentServer.parse(fields.get("state"))));
            server.userState = ContentServer.gson.toJson(user);
        }
        ContentServer.send(exchange, 200, "{\"success\":true}");
    }
}
