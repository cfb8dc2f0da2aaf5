/*
 * String helpers for formatting in a fixed locale and for joining parts with a separator.
 */
package flipboard.util;

import java.util.Locale;

public class Format {
    /** String.format in a fixed locale, so numbers in protocols and files don't change with the device. */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static String join(String separator, Iterable<?> parts) {
        StringBuilder sb = new StringBuilder();
        // The separator goes before every part except the first: join(", ", [a, b, c]) gives "a,
        // b, c", and no parts give "".
        String before = "";
        for (Object part : parts) {
            sb.append(before).append(part);
            before = separator;
        }
        return sb.toString();
    }
}
