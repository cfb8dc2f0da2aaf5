/*
 * Base activity that tracks its own lifecycle state and gives every screen a set of shared
 * helpers. Each instance joins the static liveActivities list in onCreate and leaves it in
 * onDestroy, so refreshContent can redraw all screens with one call. onCreate also applies the
 * app's font scale and the orientation rule before subclasses build their views. The active and
 * visible flags follow resume/pause and start/stop. startActivityForResult with a listener sends
 * the result back through onActivityResult, matched by request code.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.gui.FLToast;
import flipboard.gui.flipping.FlippingBitmap;
import flipboard.gui.flipping.ViewScreenshotCreator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The base of the app's activities. */
public class FlipboardActivity extends FragmentActivity {
    public static final Log log = Log.getLog("activities");

    /**
     * Read once when the activity is built, so the manager singleton must exist before any
     * activity is created; a null here stays null for the activity's whole life.
     */
    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    /** True while the activity is resumed. */
    public boolean active;
    private FLToast toast;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so code that runs during the pause already sees the
        // activity as inactive.
        active = false;
        super.onPause();
    }

    /** The activity's toast, made once and reused for each message. */
    public FLToast getToast() {
        if (toast == null) {
            toast = new FLToast(this, "");
        }
        return toast;
    }

    /** The activity's support fragment manager, which its dialogs are shown in. */
    public final FragmentManager fragmentManager = getSupportFragmentManager();

    /** Shows the activity again, so its text takes the app's current text size. */
    public void refreshFontSize() {
        recreate();
    }

    /** Whether the screen offers the app's default settings entry; forms turn it off. */
    public boolean defaultSettingsEnabled = true;
    /** True while the activity is started (between onStart and onStop). */
    public boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveActivities.add(this);
        // Text takes the app's text size setting.
        Configuration configuration = getResources().getConfiguration();
        // Changing the Configuration object does nothing by itself; updateConfiguration pushes the
        // new scale into the resources. Doing this before subclasses call setContentView lets
        // their views inflate with the new scale.
        configuration.fontScale = FlipboardApplication.instance.fontScale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        lockPortrait();
    }

    /**
     * App mode "0" locks the screen to portrait unless Labs' "always_allow_rotation" is on; every
     * other mode allows user rotation. A screen that always follows the device overrides this.
     */
    protected void lockPortrait() {
        FlipboardManager manager = FlipboardManager.instance;
        // Any appMode other than "0", including null, allows user rotation whatever the Labs flag
        // says.
        boolean portrait = "0".equals(manager.appMode) && !manager.prefs.getBoolean("always_allow_rotation", false);
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onStop() {
        visible = false;
        super.onStop();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume comes after the activity and its fragments have resumed, so work put off
        // until onActivityReady runs once the screen is fully back.
        onActivityReady();
    }

    /** Called each time the activity has resumed and can show dialogs again. */
    protected void onActivityReady() {
    }

    /** Shows the dialog unless the activity is going away, when showing it would fail. */
    public void showDialogSafely(Dialog dialog) {
        // A finishing activity's window may already be gone, so the dialog is not shown; any other
        // failure to show is logged rather than thrown, and the dialog simply does not appear.
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (RuntimeException e) {
                log.logException(e);
            }
        }
    }

    /** Dismisses the dialog; one whose window is already gone is only logged. */
    public void dismissDialogSafely(DialogInterface dialog) {
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            log.logException(e);
        }
    }

    /** The app's activities that are alive. */
    static final List<FlipboardActivity> liveActivities = new CopyOnWriteArrayList<>();
    /** An item to save for later once the user has logged in to a read-later service. */
    public FeedItem pendingReadLaterItem;
    /**
     * Keyed by request code; a second start with the same code replaces the earlier listener.
     */
    private final SparseArray<ResultListener> resultListeners = new SparseArray<>();

    /** Hears the result of an activity started with startActivityForResult(intent, code, listener). */
    public interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    @Override
    protected void onDestroy() {
        // Must leave the list here; otherwise the static list keeps the destroyed activity and
        // refreshContent keeps touching it.
        liveActivities.remove(this);
        super.onDestroy();
    }

    public void startActivityForResult(Intent intent, int requestCode, ResultListener listener) {
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            // Removed before it is called, so each listener hears at most one result; results for
            // codes with no listener reach only super.
            resultListeners.remove(requestCode);
            listener.onResult(resultCode, data);
        }
    }

    /** Redraws the content of every live activity, after a change to what they show. */
    public static void refreshContent() {
        // Posted because views may only be touched on the main thread. The copy-on-write list lets
        // activities come and go while the loop walks its snapshot.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (FlipboardActivity activity : liveActivities) {
                    View content = activity.findViewById(android.R.id.content);
                    if (content != null) {
                        content.invalidate();
                    }
                }
            }
        });
    }

    /** A picture of the activity's content, or null before it is laid out. */
    public FlippingBitmap getScreenshot() {
        View content = findViewById(android.R.id.content);
        return content == null ? null : ViewScreenshotCreator.instance.screenshot(content);
    }

    /** Opens the issue report about the item, with this screen's picture and the item's data. */
    public void showItemInfo(Section section, FeedItem item) {
        Intent intent = new Intent(this, ReportIssueActivity.class);
        FlippingBitmap screenshot = getScreenshot();
        if (screenshot != null) {
            // Always the same file in the cache directory, so each report overwrites the previous
            // screenshot.
            File file = new File(getCacheDir(), "report_screenshot.jpg");
            if (ViewScreenshotCreator.saveToFile(screenshot.bitmap, file)) {
                // The file is attached only when saving worked; otherwise the report opens without
                // a screenshot.
                intent.putExtra(ReportIssueActivity.screenshotFileKey, file);
            }
            // The bitmap is released whether or not saving worked.
            ViewScreenshotCreator.instance.release(screenshot);
        }
        if (section != null) {
            // Without a section no feed id is sent. The item's JSON and source URL are always
            // read, so item must not be null.
            intent.putExtra("feed_id", section.meta.remoteid);
        }
        intent.putExtra("item_data", JsonSerializationWrapper.toJson(item));
        intent.putExtra("source_url", item.sourceURL);
        startActivity(intent);
    }
}
