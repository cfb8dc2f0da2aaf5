/*
 * Wraps one shared Gson instance, built with HTML escaping off, for JSON to and from strings,
 * Writers and UTF-8 bytes.
 */
package flipboard.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** JSON to and from the app's model objects, whose public fields carry the JSON names. */
public class JsonSerializationWrapper {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static void writeTo(Object object, Writer writer) throws IOException {
        gson.toJson(object, writer);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /** JSON in UTF-8 bytes, as files come from the server. */
    public static <T> T fromJson(byte[] json, Class<T> type) {
        // The bytes are decoded as UTF-8, whatever the device's default charset.
        return gson.fromJson(new String(json, StandardCharsets.UTF_8), type);
    }
}
