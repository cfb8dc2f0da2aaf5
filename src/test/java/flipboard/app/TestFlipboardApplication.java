/*
 * Keeps one content server for the whole JVM, because the static field outlives each test's
 * application, but resets it for every test. The server URL is committed to the app's settings
 * file before super.onCreate runs, so the app talks to it from the start.
 */
package flipboard.app;

import android.content.Context;

import contentserver.ContentServer;

import flipboard.abtest.Experiments;

import java.io.File;
import java.io.IOException;

/**
 * Robolectric starts this in place of FlipboardApplication: it points the app's server setting at
 * the content-server stand-in (started once, on a free loopback port) before the app starts.
 */
public class TestFlipboardApplication extends FlipboardApplication {
    public static ContentServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                // Port 0 lets the system choose a free port; the server serves its data from
                // stubs/data.
                server = new ContentServer(0, new File("stubs/data"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.reset();
        Experiments.setActiveTests(null);
        // commit writes synchronously, so the value is already stored when the app starts.
        getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).edit()
                .putString("server_baseurl", server.url()).commit();
        super.onCreate();
    }
}
