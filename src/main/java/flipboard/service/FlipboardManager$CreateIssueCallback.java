/*
 * Files a bug report on the issue tracker's REST API in two steps. The first is a POST of the
 * report's fields, which must answer 201 with the new issue's key; the second, only when a
 * screenshot file was given, is a multipart upload of that file to the issue's attachments. All
 * fields are set up front, and the work runs when the user search hands over the tracker user
 * name, on that search's executor thread. Every outcome reaches the observer: onIssueStarted
 * first, onAssigneeSet when a user was found, then either onIssueError, or onIssueCreated followed
 * by onIssueSucceeded or onIssueCreatedWithoutScreenshot.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.util.Format;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Creates an issue on the issue tracker with the report's fields, filed as the tracker user that
 * the reporter's search found, then attaches the screenshot when there is one. Runs as the
 * callback of a SearchUserRequest, off the main thread, and tells the observer how it goes.
 */
public class FlipboardManager$CreateIssueCallback implements FlipboardManager$SearchUserRequest.Callback {
    /**
     * Media type of the issue-creation body; the attachment part uses octet-stream instead.
     */
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    final FlipboardManager manager;
    final FlipboardManager$CreateIssueObserver observer;
    final File screenshot;
    /** The issue's fields as the tracker takes them; a null value is left out. */
    final FLObject fields;

    public FlipboardManager$CreateIssueCallback(FlipboardManager manager, FlipboardManager$CreateIssueObserver observer,
                               String component, String title, String type, String priority, String reporterEmail,
                               String description, String locale, String reproducibility, String partnerId,
                               String amlUrl, String feedId, String feedData, String itemData, String sourceUrl,
                               File screenshot) {
        this.manager = manager;
        this.observer = observer;
        this.screenshot = screenshot;
        // FLObject takes alternating names and values; component fills the project field and title
        // fills summary.
        fields = new FLObject("project", component, "summary", title, "issuetype", type, "priority", priority,
                "reporterEmail", reporterEmail, "description", description, "locale", locale,
                "reproducibility", reproducibility, "partnerId", partnerId, "amlUrl", amlUrl, "feedId", feedId,
                "feedData", feedData, "itemData", itemData, "sourceUrl", sourceUrl);
    }

    @Override
    public void run(String user) {
        observer.onIssueStarted();
        if (user != null) {
            observer.onAssigneeSet(user);
            // The user that was found is sent as reporter; with no user, no reporter field is
            // sent.
            fields.put("reporter", user);
        }
        NetworkManager nm = NetworkManager.instance;
        String issueId;
        try {
            // The tracker expects the fields wrapped as {"fields": {...}}.
            String json = JsonSerializationWrapper.toJson(new FLObject("fields", fields));
            Response rsp = nm.execute(nm.newRequestBuilder().url(manager.getIssueTrackerUrl() + "/rest/api/2/issue")
                    .post(RequestBody.create(JSON, json)).build(), true);
            FLObject result = JsonSerializationWrapper.fromJson(rsp.body().string(), FLObject.class);
            // Only 201 Created counts, and an answer that parses to nothing is an error too. The
            // message joins the answer's errorMessages with a comma and a space, so [a, b] gives
            // "a, b"; without that list, it names the status.
            if (rsp.code() != HttpURLConnection.HTTP_CREATED || result == null) {
                List<String> errors = result == null ? null : result.getList("errorMessages");
                observer.onIssueError(errors != null ? Format.join(", ", errors) : "the issue tracker answered " + rsp.code());
                return;
            }
            issueId = result.getString("key");
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well, so a malformed answer also ends in onIssueError
            // instead of escaping the task.
            observer.onIssueError(e.toString());
            return;
        }
        // From here on the issue exists, so later failures report onIssueCreatedWithoutScreenshot,
        // never onIssueError.
        observer.onIssueCreated(issueId);
        if (screenshot == null) {
            observer.onIssueSucceeded();
            return;
        }
        try {
            // The screenshot is sent as the form part named file, under the file's own name.
            RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("file", screenshot.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), screenshot))
                    .build();
            Response rsp = nm.execute(nm.newRequestBuilder().url(manager.getIssueTrackerUrl() + "/rest/api/2/issue/" + issueId + "/attachments")
                    .post(body).build(), true);
            String answer = rsp.body().string();
            // The attachment step expects 200; for any other status, the body read above goes into
            // the message.
            if (rsp.code() != HttpURLConnection.HTTP_OK) {
                observer.onIssueCreatedWithoutScreenshot(Format.format("the issue tracker answered %s: %s", rsp.code(), answer));
                return;
            }
        } catch (IOException e) {
            observer.onIssueCreatedWithoutScreenshot(e.toString());
            return;
        }
        observer.onIssueSucceeded();
    }
}
