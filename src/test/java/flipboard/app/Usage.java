/*
 * Polls the usage events recorded by the content server through Wait and asks for another upload
 * after every miss; uploadedWith narrows the search to one interaction type and one
 * interactionData field value.
 */
package flipboard.app;

import flipboard.io.UsageManagerV1;

import java.util.Map;
import java.util.function.Predicate;

/** Finds usage events at the stand-in, asking the app to upload until the wanted one arrives. */
public final class Usage {
    @SuppressWarnings("unchecked")
    public static Map<String, Object> data(Map<String, Object> event) {
        return (Map<String, Object>) event.get("interactionData");
    }

    public static Map<String, Object> uploaded(Predicate<Map<String, Object>> match) {
        // A one-slot array lets the lambda hand the matching event back out.
        Object[] found = new Object[1];
        Wait.until(() -> {
            for (Map<String, Object> event : TestFlipboardApplication.server.usageEvents()) {
                if (match.test(event)) {
                    found[0] = event;
                    return true;
                }
            }
            // After a miss, an upload is requested; the next pass, after Wait idles the looper,
            // sees what arrived.
            UsageManagerV1.instance.upload(true);
            return false;
        });
        @SuppressWarnings("unchecked")
        Map<String, Object> event = (Map<String, Object>) found[0];
        return event;
    }

    public static Map<String, Object> uploadedWith(String type, String field, Object value) {
        // value must not be null, since equals is called on it.
        return uploaded(e -> type.equals(e.get("interactionType")) && value.equals(data(e).get(field)));
    }
}
