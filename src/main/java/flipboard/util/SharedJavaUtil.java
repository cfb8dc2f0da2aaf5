/*
 * Closes a resource while ignoring null and any IOException; other exceptions still propagate to
 * the caller.
 */
package flipboard.util;

import java.io.Closeable;
import java.io.IOException;

public class SharedJavaUtil {
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
