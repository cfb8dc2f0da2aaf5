package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

public class AndroidUtil {
    private static final long TWO_MINUTES = 2 * 60 * 1000;

    /**
     * Returns the better of a new fix and the current one: a much newer fix wins, a much older one
     * loses, and otherwise the more accurate one wins.
     */
    public static Location pickBetterLocation(Location location, Location current) {
        if (current == null) {
            return location;
        }
        if (location == null) {
            return current;
        }
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > TWO_MINUTES) {
            return location;
        }
        if (timeDelta < -TWO_MINUTES) {
            return current;
        }
        float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        if (accuracyDelta < 0 || (accuracyDelta == 0 && timeDelta > 0)) {
            return location;
        }
        return current;
    }

    /**
     * Opens the URL in one of the app's own screens rather than an outside browser, so that the page
     * is shown with the user's signed-in session; sectionId is the section it was opened from.
     */
    public static void openUrlInApp(Activity activity, String url, String sectionId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(activity.getPackageName());
        activity.startActivity(intent.putExtra("sid", sectionId));
    }
}
