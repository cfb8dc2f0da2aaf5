/*
 * Keeps one WeChatServiceManager for the whole process. It is built on the first request and holds
 * only the application context.
 */
package flipboard.service;

import android.content.Context;

/** The app's link to WeChat (China builds), made once for the app. */
public class WeChatServiceManager {
    private static WeChatServiceManager instance;
    final Context context;

    WeChatServiceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that racing first calls still build only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized WeChatServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatServiceManager(context);
        }
        return instance;
    }
}
