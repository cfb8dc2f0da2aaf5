package flipboard.util;

import android.location.Location;

import java.io.File;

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
     * Whether a page shows: the current one does, and while the user moves the pages so do its
     * neighbours.
     */
    public static boolean isPageVisible(boolean interactive, int viewPagerOffset) {
        return viewPagerOffset == 0 || interactive && Math.abs(viewPagerOffset) == 1;
    }

    /** The bytes of the files in the folder and its subfolders; 0 for a missing folder. */
    public static long getDirectorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirectorySize(file) : file.length();
            }
        }
        return size;
    }
}
