/*
 * Stateless static helpers for locations, pages, files, the display, feed items and views. Each
 * method stands alone, with no shared state and no required call order.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.view.View;

import flipboard.model.FeedItem;

import java.io.File;
import java.util.List;

public class AndroidUtil {
    /**
     * Two minutes in milliseconds, the same unit that Location.getTime uses.
     */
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
        // Example: a fix 3 minutes newer gives a timeDelta of 180000, which is above 120000, so it
        // wins whatever its accuracy. A fix 1 minute newer falls through to the accuracy test.
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > TWO_MINUTES) {
            return location;
        }
        if (timeDelta < -TWO_MINUTES) {
            return current;
        }
        float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        // A lower getAccuracy means a smaller error radius, so a negative delta wins. On a tie the
        // newer fix wins, and a fix with the same time keeps the current one.
        if (accuracyDelta < 0 || (accuracyDelta == 0 && timeDelta > 0)) {
            return location;
        }
        return current;
    }

    /**
     * Whether a page shows: the current one does, and while the user moves the pages so do its
     * neighbours.
     */
    public static boolean isPageVisible(boolean interactive, int viewPagerOffset) {
        // && binds tighter than ||, so offset 0 always shows and ±1 shows only when interactive.
        // Offset 2 never shows.
        return viewPagerOffset == 0 || interactive && Math.abs(viewPagerOffset) == 1;
    }

    /** The bytes of the files in the folder and its subfolders; 0 for a missing folder. */
    public static long getDirectorySize(File dir) {
        long size = 0;
        // listFiles gives null when dir is missing, is not a folder or can't be read, which leaves
        // the size at 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirectorySize(file) : file.length();
            }
        }
        return size;
    }

    public static int getDisplayWidth() {
        // The size is read from the system resources rather than an activity's, so no context is
        // needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The first item whose image covers at least minArea pixels, or null. */
    public static FeedItem findItemWithImage(List<FeedItem> items, int minArea) {
        for (FeedItem item : items) {
            // Area is width times height. For a minArea of 10000, a 100 by 100 image qualifies and
            // a 99 by 100 one doesn't.
            if (item.hasImage() && item.image.width * item.image.height >= minArea) {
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

    /** Opens the URL for a signed-in account's page, telling the section (sectionId) it was opened from. */
    public static void openUrlInApp(Activity activity, String url, String sectionId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The section id travels as the "sid" extra on a plain view intent, so whichever screen
        // handles the URL receives it.
        activity.startActivity(intent.putExtra("sid", sectionId));
    }
}
