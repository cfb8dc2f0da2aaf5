/*
 * Sets up one OkHttpClient with a 15 s connect and a 30 s read timeout, plus a cached daemon pool
 * for network work. It tracks the active network in three volatile flags, read in the constructor
 * and again on every connectivity broadcast. It also loads two user settings from a private
 * preferences file. execute runs a request on the caller's thread and, when asked, counts it in
 * activeRequests while it runs.
 */
package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's HTTP client and what it knows of the device's network. */
public class NetworkManager {
    public static NetworkManager instance;

    public final AtomicInteger activeRequests = new AtomicInteger();
    /** Runs the app's network work off the main thread. */
    public final ExecutorService executor = Executors.newCachedThreadPool(daemonThreads("network"));
    private final OkHttpClient client = new OkHttpClient();
    private final ConnectivityManager connectivityManager;
    /**
     * Volatile because the broadcast receiver writes them while other threads read them.
     */
    private volatile boolean online, wifi, metered;

    public NetworkManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        checkConnectivity();
        loadSettings(context);
        // Each connectivity change reads all three flags again from the system.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkConnectivity();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Reads the device's active network again. */
    public void checkConnectivity() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline, and offline forces wifi
        // and metered to false.
        online = info != null && info.isConnected();
        wifi = online && info.getType() == ConnectivityManager.TYPE_WIFI;
        // Asked separately from the type, so a wifi network can also be metered.
        metered = online && connectivityManager.isActiveNetworkMetered();
    }

    /** Makes the named daemon threads of the app's background work. */
    static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                // Daemon threads never keep the process alive by themselves; every thread from one
                // factory gets the same name.
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isWifi() {
        return wifi;
    }

    public boolean isMetered() {
        return metered;
    }

    public String getNetworkType() {
        // For example, online over cellular gives "mobile", and so does any other online type that
        // is not wifi.
        return !online ? "none" : wifi ? "wifi" : "mobile";
    }

    public Request.Builder newRequestBuilder() {
        return new Request.Builder();
    }

    /**
     * Runs the request on the calling thread.
     *
     * @param countActive count it among the active requests, which usage uploads give way to
     */
    public Response execute(Request request, boolean countActive) throws IOException {
        if (countActive) {
            // Counted before the call and released in finally, so the counter gets back to its old
            // value even when the call throws.
            activeRequests.incrementAndGet();
        }
        try {
            // Only the call itself is counted: a body read afterward runs after the count has
            // already dropped.
            return client.newCall(request).execute();
        } finally {
            if (countActive) {
                activeRequests.decrementAndGet();
            }
        }
    }

    public InputStream openBody(Response response) throws IOException {
        // The returned stream belongs to the caller, who must close it.
        return response.body().byteStream();
    }

    private SharedPreferences settings;
    /** How images load on mobile data: "enabled" (optimized), "ondemand" or "disabled"; kept in settings. */
    public volatile String reduceDataMode;
    /** The address that stands for the device's location, or null for the real one; kept in settings. */
    public volatile String locationOverride;

    private void loadSettings(Context context) {
        settings = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        // The defaults, "enabled" and no override, hold until a value has been stored under these
        // keys.
        reduceDataMode = settings.getString("reduce_data", "enabled");
        locationOverride = settings.getString("location_override", null);
    }

    public void setReduceDataMode(String mode) {
        reduceDataMode = mode;
        // The field changes at once; apply writes the preferences file in the background.
        settings.edit().putString("reduce_data", mode).apply();
    }
}
