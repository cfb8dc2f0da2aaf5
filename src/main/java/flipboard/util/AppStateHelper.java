/*
 * Counts activities between resume and pause through the lifecycle callbacks and mirrors that
 * count into FlipboardManager's paused flag. The single shared instance must be the registered
 * callback for the count to hold.
 */
package flipboard.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import flipboard.service.FlipboardManager;

/** Tells whether one of the app's activities is in the foreground. */
public class AppStateHelper implements Application.ActivityLifecycleCallbacks {
    private static final AppStateHelper instance = new AppStateHelper();
    /**
     * Resumes minus pauses. It is changed only by lifecycle callbacks, which run on the main
     * thread.
     */
    private int resumedActivities;

    public static AppStateHelper getInstance() {
        return instance;
    }

    public boolean isAppActive() {
        return resumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // When one screen replaces another, the old one pauses first. The count briefly drops to 0
        // and paused flips to true, then this resume clears it.
        resumedActivities++;
        FlipboardManager.instance.paused = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities--;
        // The app is paused while none of its screens is in front.
        FlipboardManager.instance.paused = resumedActivities == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
