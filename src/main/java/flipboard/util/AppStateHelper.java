package flipboard.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Tells whether one of the app's activities is in the foreground. */
public class AppStateHelper implements Application.ActivityLifecycleCallbacks {
    private static final AppStateHelper instance = new AppStateHelper();
    private int resumedActivities;

    public static AppStateHelper getInstance() {
        return instance;
    }

    public boolean isAppActive() {
        return resumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities--;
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
