/*
 * Seeds the content server with the example user read from a file and has the app load it,
 * returning once that user holds a flipboard account.
 */
package flipboard.app;

import flipboard.service.FlipboardManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Has the stand-in hold the example user (stubs/data/user-example.json) and the app load it. */
public final class ExampleUser {
    public static void load() {
        // The start's own load of the user comes first, so it can't replace this one afterwards.
        Wait.until(() -> FlipboardManager.instance.user.isReady());
        try {
            // The path is relative to the working directory; a missing file fails the test.
            TestFlipboardApplication.server.seedUser(new String(Files.readAllBytes(Paths.get("stubs/data/user-example.json"))));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        FlipboardManager.instance.loadUser();
        Wait.until(() -> FlipboardManager.instance.user.hasFlipboardAccount());
    }
}
