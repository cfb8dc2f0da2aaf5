package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The stand-in's social routes, which record a promotion to cover only once the test lets it through. */
public class HeldCoverRoutes extends SocialRoutes {
    public final CountDownLatch release = new CountDownLatch(1);

    public HeldCoverRoutes(ContentServer server) {
        super(server.sectionRoutes);
    }

    @Override
    boolean route(HttpExchange exchange, String path, Map<String, String> fields) throws IOException {
        if (path.equals("/v1/curator/promoteToCover")) {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return super.route(exchange, path, fields);
    }
}
