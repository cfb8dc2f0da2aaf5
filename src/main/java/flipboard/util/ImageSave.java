/*
 * Downloads the item's largest image through DownloadManager. When the download reports Ready, the
 * bytes are written to the app's external pictures folder under the URL's last path segment. A
 * toast reports the outcome either way.
 */
package flipboard.util;

import android.net.Uri;
import android.os.Environment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.io.Download;
import flipboard.io.DownloadManager;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Saves an item's image to the pictures folder and says how it went. */
public class ImageSave {
    public static void save(final FlipboardActivity activity, FeedItem item, Section section) {
        String url = item.getLargestUrl();
        if (url == null) {
            // Items without their own image URL fall back to their primary item's URL.
            url = item.getPrimaryItem().getLargestUrl();
        }
        final String name = Uri.parse(url).getLastPathSegment();
        DownloadManager.instance.download(url, true, false).addObserver(new Download.Observer(0) {
            @Override
            public void notify(Object sender, Object status, Object arg) {
                File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // getExternalFilesDir gives null when external storage is unavailable. In that
                // case, or for any status other than Ready, the error toast shows.
                if (status == Download.Status.Ready && dir != null) {
                    File file = new File(dir, name);
                    // A file already under that name is overwritten, and try-with-resources closes
                    // the stream on both success and failure.
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(((Download.Data) arg).getBytes());
                        activity.getToast().showMessage(0, activity.getString(R.string.image_saved));
                        // Returning here keeps the error toast below for failures only.
                        return;
                    } catch (IOException e) {
                        Log.defaultLog.warning("failed to save image %s: %s", file, e);
                    }
                }
                FLToast.showError(activity, activity.getString(R.string.image_save_failed));
            }
        });
    }
}
