/*
 * Form-encodes text as UTF-8, so a space becomes "+" and "/" becomes "%2F".
 */
package flipboard.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUtil {
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
