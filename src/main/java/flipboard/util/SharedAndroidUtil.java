/*
 * Looks up the clipboard service from the given context and replaces its primary clip.
 */
package flipboard.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class SharedAndroidUtil {
    /** Puts the text on the device's clipboard as plain text. */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same text serves as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
