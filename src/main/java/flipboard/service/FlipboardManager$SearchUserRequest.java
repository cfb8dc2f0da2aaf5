/*
 * Searches the issue tracker's users by email address on the network executor and passes the first
 * match's name to the callback, which CreateIssueCallback implements. email and callback are
 * public fields, and both must be set before submit.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.util.HttpUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Looks a user up on the issue tracker by email address, then runs its callback off the main thread. */
public class FlipboardManager$SearchUserRequest {
    final FlipboardManager manager;
    /**
     * Sent URL-encoded as the username query parameter of the search.
     */
    public String email;
    public Callback callback;

    public interface Callback {
        /** @param user the tracker user name, or null when none was found or the search failed */
        void run(String user);
    }

    public FlipboardManager$SearchUserRequest(FlipboardManager manager) {
        this.manager = manager;
    }

    public void submit() {
        NetworkManager.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null unless a 200 answer lists at least one user, so every failure path
                // still reaches the callback.
                String user = null;
                NetworkManager nm = NetworkManager.instance;
                String url = manager.getIssueTrackerUrl() + "/rest/api/2/user/search?username=" + HttpUtil.urlEncode(email);
                try {
                    Response rsp = nm.execute(nm.newRequestBuilder().url(url).build(), true);
                    String body = rsp.body().string();
                    if (rsp.code() != HttpURLConnection.HTTP_OK) {
                        FlipboardManager.log.warning("user search answered %s: %s", rsp.code(), body);
                    } else {
                        FLObject[] users = JsonSerializationWrapper.fromJson(body, FLObject[].class);
                        // Only the first match is used: two users for one address give the first
                        // one's name.
                        user = users == null || users.length == 0 ? null : users[0].getString("name");
                    }
                } catch (IOException | RuntimeException e) {
                    FlipboardManager.log.warning("user search failed: %s", e);
                }
                // Always runs, once per submit, after the request has ended in any way.
                callback.run(user);
            }
        });
    }
}
