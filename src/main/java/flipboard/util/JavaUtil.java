/*
 * Plain Java helpers for bytes, compression, byte counts for display, empty strings and finding
 * URLs in text. None of them keeps state.
 */
package flipboard.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

public class JavaUtil {
    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Compresses with zlib's deflate, as the server's Content-Encoding: deflate expects. */
    public static byte[] deflate(byte[] bytes) {
        Deflater deflater = new Deflater();
        deflater.setInput(bytes);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length / 2 + 64);
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            // Each deflate call fills at most the 8192-byte buffer and returns the count written,
            // so the loop runs until all input is compressed.
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // Releases the deflater's native memory right away instead of waiting for the garbage
        // collector.
        deflater.end();
        return out.toByteArray();
    }

    /** A byte count for people: "512 B", "1.5 KB", "32.0 MB", "2.0 GB". */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // Finds the highest power of 1024 not above the count. For 1536 the log ratio is about
        // 1.06, so unit is 1, 1536/1024 is 1.5 and the letter is "K", printed as "1.5 KB".
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return Format.format("%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The http(s) URLs in the text from index start on, in order. */
    public static List<String> findUrls(String text, int start) {
        List<String> urls = new ArrayList<>();
        // Each match runs until whitespace, a quote or an angle bracket, so trailing punctuation
        // such as a period stays in the URL.
        Matcher m = Pattern.compile("https?://[^\\s<>\"]+").matcher(text);
        m.region(start, text.length());
        while (m.find()) {
            urls.add(m.group());
        }
        return urls;
    }
}
