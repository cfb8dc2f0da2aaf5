// Stand-in for the issue tracker that the issue-report screen (flipboard.activities.ReportIssueActivity,
// through FlipboardManager$SearchUserRequest and FlipboardManager$CreateIssueCallback) files issues on, which can't be
// had here. It is part of the content-server stand-in: ContentServer hands it the requests under
// /rest/api/2/, and the app reaches it through its debug preference issue_tracker_baseurl. It keeps
// its state in memory, seeded from stubs/data/tracker.json (the tracker's users, and each project's
// last issue number): it finds users by email, creates issues under the next key of their
// project, keeps their fields, and takes file attachments.
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IssueTracker {
    static final Pattern ATTACHMENTS = Pattern.compile("/rest/api/2/issue/([^/]+)/attachments");

    final File seed;
    /** The tracker's users as seeded: name, emailAddress. */
    List<Map<String, Object>> users;
    /** Each project's key and the number of its last issue. */
    final Map<String, Integer> lastIssueNumbers = new HashMap<>();
    /** The issues created, by key: fields (as sent), attachments (filename, size, content). */
    final Map<String, Map<String, Object>> issues = new LinkedHashMap<>();

    IssueTracker(File dataDir) {
        seed = new File(dataDir, "tracker.json");
        reset();
    }

    /** Back to the seeded users and project numbers, with no issues created. */
    @SuppressWarnings("unchecked")
    synchronized void reset() {
        Map<String, Object> data;
        try {
            data = ContentServer.parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users = (List<Map<String, Object>>) data.get("users");
        lastIssueNumbers.clear();
        for (Map.Entry<String, Object> project : ((Map<String, Object>) data.get("projects")).entrySet()) {
            lastIssueNumbers.put(project.getKey(), ((Number) project.getValue()).intValue());
        }
        issues.clear();
    }

    /** The issue created under this key, or null. */
    public synchronized Map<String, Object> issue(String key) {
        return issues.get(key);
    }

    @SuppressWarnings("unchecked")
    synchronized void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        String method = exchange.getRequestMethod();
        Matcher attachments = ATTACHMENTS.matcher(path);
        if (method.equals("GET") && path.equals("/rest/api/2/user/search")) {
            String email = ContentServer.parseForm(exchange.getRequestURI().getRawQuery()).get("username");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> user : users) {
                if (String.valueOf(user.get("emailAddress")).equalsIgnoreCase(email)) {
                    found.add(user);
                }
            }
            ContentServer.send(exchange, 200, ContentServer.gson.toJson(found));
        } else if (method.equals("POST") && path.equals("/rest/api/2/issue")) {
            Map<String, Object> fields = (Map<String, Object>) ContentServer.parse(new String(body, StandardCharsets.UTF_8)).get("fields");
            Object project = fields == null ? null : fields.get("project");
            if (!lastIssueNumbers.containsKey(project)) {
                sendError(exchange, 400, "project is required and must exist: " + project);
            } else if (fields.get("summary") == null || String.valueOf(fields.get("summary")).trim().isEmpty()) {
                // This stub puts the missing-summary error in errorMessages, while the real
                // tracker reports it under errors, keyed by the field name "summary".
                sendError(exchange, 400, "You must specify a summary of the issue.");
            } else {
                int number = lastIssueNumbers.get(project) + 1;
                lastIssueNumbers.put((String) project, number);
                String key = project + "-" + number;
                Map<String, Object> issue = new LinkedHashMap<>();
                issue.put("fields", fields);
                issue.put("attachments", new ArrayList<Map<String, Object>>());
                issues.put(key, issue);
                // Only the key is answered here, while the real tracker's create answer also
                // carries the new issue's id and self link.
                ContentServer.send(exchange, 201, ContentServer.gson.toJson(Map.of("key", key)));
            }
        } else if (method.equals("POST") && attachments.matches()) {
            Map<String, Object> issue = issues.get(attachments.group(1));
            List<Map<String, Object>> files = multipartFiles(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            // This stub takes the upload with no check of the anti-XSRF token header, which the
            // real tracker requires on attachment uploads and refuses them without.
            if (issue == null) {
                sendError(exchange, 404, "Issue Does Not Exist");
            } else if (files.isEmpty()) {
                sendError(exchange, 400, "no file attached");
            } else {
                ((List<Map<String, Object>>) issue.get("attachments")).addAll(files);
                List<Map<String, Object>> answer = new ArrayList<>();
                for (Map<String, Object> file : files) {
                    // Each attachment is answered with only its filename and size, while the real
                    // tracker answers full attachment records, with id, self link, author,
                    // creation time, MIME type and content link.
                    answer.add(Map.of("filename", file.get("filename"), "size", file.get("size")));
                }
                ContentServer.send(exchange, 200, ContentServer.gson.toJson(answer));
            }
        } else {
            sendError(exchange, 404, "no such resource: " + method + " " + path);
        }
    }

    static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        ContentServer.send(exchange, code, ContentServer.gson.toJson(Map.of("errorMessages", Collections.singletonList(message))));
    }

    /** The file parts of a multipart/form-data body: filename, size and content of each. */
    static List<Map<String, Object>> multipartFiles(String contentType, byte[] body) {
        List<Map<String, Object>> files = new ArrayList<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return files;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + contentType.substring(at + "boundary=".length())))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
            if (filename.find() && part.endsWith("\r\n")) {
                byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("filename", filename.group(1));
                file.put("size", content.length);
                file.put("content", content);
                files.add(file);
            }
        }
        return files;
    }
}
