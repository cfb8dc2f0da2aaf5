package flipboard.app;

import android.app.Application;

import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.io.UsageManagerV1;
import flipboard.service.FlipboardManager;
import flipboard.util.AppStateHelper;

public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;
    /** The device's screen is a tablet's (600dp wide or more). */
    public boolean isTablet;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        ensureInitialized();
    }

    /** Creates the app's managers once and sets going what the manager runs. */
    public synchronized void ensureInitialized() {
        if (FlipboardManager.instance != null && FlipboardManager.instance.appContext == getApplicationContext()) {
            return;
        }
        registerActivityLifecycleCallbacks(AppStateHelper.getInstance());
        FlipboardManager manager = new FlipboardManager(this);
        NetworkManager.instance = new NetworkManager(this);
        DownloadManager.instance = new DownloadManager(this);
        UsageManagerV1.instance = new UsageManagerV1(this, manager);
        manager.start();
    }
}
