/*
 * Lets a test hold back requests for one path. Each such request blocks its server thread until
 * the release latch is counted down, and is then served normally. Requests for other paths are
 * never delayed.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The stand-in's social routes, which answer one path only once the test lets it through. */
public class HeldRoutes extends SocialRoutes {
    public final CountDownLatch release = new CountDownLatch(1);
    final String heldPath;

    public HeldRoutes(ContentServer server, String heldPath) {
        super(server.sectionRoutes);
        this.heldPath = heldPath;
    }

    @Override
    boolean route(HttpExchange exchange, String path, Map<String, String> fields) throws IOException {
        if (path.equals(heldPath)) {
            try {
                // After a single countDown the latch stays open, so every later request passes at
                // once. An interrupt while waiting is rethrown as an IOException.
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return super.route(exchange, path, fields);
    }
}
