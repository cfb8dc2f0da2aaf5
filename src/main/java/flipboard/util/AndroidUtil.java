package flipboard.util;

import android.content.res.Resources;
import android.location.Location;
import android.view.View;

import flipboard.model.FeedItem;

import java.util.List;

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

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The first item whose image covers at least minArea pixels, or null. */
    public static FeedItem findItemWithImage(List<FeedItem> items, int minArea) {
        for (FeedItem item : items) {
            if (item.hasImage() && item.imageWidth * item.imageHeight >= minArea) {
                return item;
            }
        }
        return null;
    }

    /** Readies a view for showing: enabled or not, with the padding on each side. */
    public static void prepareView(View view, boolean enabled, int padding) {
        view.setEnabled(enabled);
        view.setPadding(padding, padding, padding, padding);
    }
}
