// Stand-in for the app's content server, which can't be had here. It listens on loopback, keeps
// its state in memory, seeds it from the data folder (stubs/data) and answers the requests that
// the app's own client (flipboard.service.Flap, UsageManagerV1) sends, computing each answer from
// the request and its state. Start: see README.md.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;

public class ContentServer {
    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    final HttpServer server;
    final File dataDir;
    /** Each usage upload as it arrived, decoded: its header fields and its usageData events. */
    public final List<Map<String, Object>> usageUploads = Collections.synchronizedList(new ArrayList<>());
    /** Each app request other than usage and files: its path and form fields. */
    final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** The user state the server holds, or null for an anonymous user. */
    volatile String userState;
    public final IssueTracker tracker;
    public final SectionRoutes sectionRoutes = new SectionRoutes(this);
    /** The social and magazine requests' state. */
    public volatile SocialRoutes social = new SocialRoutes(sectionRoutes);

    public ContentServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        tracker = new IssueTracker(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "content server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "{\"success\":false,\"errormessage\":\"" + e + "\"}");
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets what arrived and the seeded user. */
    public void reset() {
        usageUploads.clear();
        requests.clear();
        userState = null;
        tracker.reset();
        sectionRoutes.reset();
        social = new SocialRoutes(sectionRoutes);
    }

    /** Holds this user state (JSON as the app loads it) for the device from now on. */
    public void seedUser(String json) {
        userState = json;
    }

    /** The usage events that arrived, in order, each with the userId of its upload. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> usageEvents() {
        List<Map<String, Object>> events = new ArrayList<>();
        synchronized (usageUploads) {
            for (Map<String, Object> upload : usageUploads) {
                for (Map<String, Object> event : (List<Map<String, Object>>) upload.get("usageData")) {
                    Map<String, Object> copy = new LinkedHashMap<>(event);
                    copy.put("userId", upload.get("userId"));
                    events.add(copy);
                }
            }
        }
        return events;
    }

    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (requests) {
            for (Map<String, String> request : requests) {
                if (path.equals(request.get("path"))) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (SettingsRoutes.route(this, exchange, path, body)) {
            return;
        }
        if (path.startsWith("/v1/static/")) {
            File file = new File(new File(dataDir, "static"), path.substring("/v1/static/".length()));
            if (!file.isFile() || file.getName().startsWith(".")) {
                send(exchange, 404, "{\"success\":false,\"errormessage\":\"no such file\"}");
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
            return;
        }
        if (path.equals("/v1/usage/up")) {
            if ("deflate".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new InflaterInputStream(new java.io.ByteArrayInputStream(body)));
            }
            String form = new String(body, StandardCharsets.US_ASCII);
            if (!form.startsWith("json=")) {
                send(exchange, 400, "{\"success\":false,\"errormessage\":\"no json\"}");
                return;
            }
            usageUploads.add(parse(percentDecode(form.substring("json=".length()))));
            send(exchange, 200, "{\"success\":true}");
            return;
        }
        if (path.startsWith("/rest/api/2/")) {
            tracker.handle(exchange, path, body);
            return;
        }
        Map<String, String> fields = fields(exchange, path, body);
        requests.add(fields);
        if (sectionRoutes.handle(exchange, path, fields)) {
            return;
        }
        if (path.equals("/v1/users/state")) {
            String state = userState;
            send(exchange, 200, state != null ? state : new String(Files.readAllBytes(new File(dataDir, "user-anonymous.json").toPath()), StandardCharsets.UTF_8));
        } else if (path.equals("/v1/social/syncFollow")) {
            send(exchange, 200, "{\"success\":true}");
        } else if (path.equals("/v1/users/updateState")) {
            UserStateRoutes.updateState(this, exchange, fields);
        } else if (social.route(exchange, path, fields)) {
            return;
        } else {
            send(exchange, 404, "{\"success\":false,\"errormessage\":\"unknown request " + path + "\"}");
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(String json) {
        return gson.fromJson(json, Map.class);
    }

    /** Undoes the usage files' escaping: %xx stands for one byte, everything else for itself. */
    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A request's query and form fields (only a plain form body has any), with its path under "path". */
    static Map<String, String> fields(HttpExchange exchange, String path, byte[] body) {
        Map<String, String> fields = parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")
                && exchange.getRequestHeaders().getFirst("Content-Encoding") == null) {
            fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        fields.put("path", path);
        return fields;
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in: ContentServer [port] [data folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        ContentServer server = new ContentServer(port, data);
        System.out.println("content server stand-in at " + server.url() + " serving " + data.getAbsolutePath());
    }
}
