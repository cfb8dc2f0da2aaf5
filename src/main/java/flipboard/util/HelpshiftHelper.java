/*
 * Builds the help URL from a string resource and hands it to whichever app views URLs.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import flipboard.app.R;

/** Opens the app's help. */
public class HelpshiftHelper {
    /** Opens the help center in the browser, at the FAQ with the given id when there is one. */
    public static void showHelp(Activity activity, String faqId) {
        // The resource must end in a slash, since "faq/" is appended directly. An id of "a b"
        // becomes "faq/a+b".
        String url = activity.getString(R.string.help_url) + (faqId == null ? "" : "faq/" + HttpUtil.urlEncode(faqId));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
