/*
 * Extends the server client into the app-wide singleton. The constructor loads settings, device
 * and version identity and the stored user id, and start then wires up the long-running parts. The
 * config file is watched through RemoteWatchedFile: each load replaces config, cachedData and
 * readLaterServices, and the first load triggers the launch enter event. A ten-minute timer
 * reloads watched files once cachedData is cleared and asks for a usage upload, while receivers
 * and a location listener feed state back in. The manager also hands out per-name SQLite
 * databases, queues read marks, shows prompts and toasts on the main thread, and tells registered
 * observers about account changes.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import flipboard.abtest.Experiments;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.io.UsageManagerV1;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's state: settings, the user, the config and watched files from the content server, and
 * what runs in the background while the app lives.
 */
public class FlipboardManager extends Flap {
    /**
     * Set by the constructor; static helpers such as showErrorMessage and getPromotionUrl read it,
     * so a manager must have been built before they are used.
     */
    public static FlipboardManager instance;
    public static final Log log = Log.getLog("flipboard manager");
    public static boolean isChinaBuild;
    public static final boolean isNookDevice = "BarnesAndNoble".equalsIgnoreCase(Build.MANUFACTURER);
    public static final String ACTION_REMOTE_FILES_CHANGED = "flipboard.app.REMOTE_FILES_CHANGED";
    /**
     * Ten minutes in milliseconds, 10 × 60 × 1000 = 600000, used as both the timer's first delay
     * and its period.
     */
    static final long SCHEDULE_PERIOD = 10 * 60 * 1000;

    public final Context appContext;
    public final boolean debugBuild;
    public boolean deferUsageUpload;
    public String appMode;
    /**
     * Starts as an empty ConfigSetting, so readers have an object before the first config arrives;
     * each load replaces the whole object.
     */
    public volatile ConfigSetting config = new ConfigSetting();
    /** The config file's bytes as last loaded; dropped when the server's files change. */
    volatile byte[] cachedData;
    /**
     * Guarded by synchronizing on the map itself, as watchRemoteFile and runScheduledTask do.
     */
    public final Map<String, RemoteWatchedFile> remoteWatchedFiles = new HashMap<>();
    public volatile boolean paused;
    volatile boolean userPresent = true;
    /** Where the app was entered from, until an enter event has reported it. */
    public volatile String navFrom;
    volatile Location lastLocation;
    int locationUpdateCount;
    /**
     * Ids waiting to be marked read; it is a concurrent set because items are queued from any
     * thread, and a duplicate id is kept only once.
     */
    final Set<String> pendingReadItemIds = ConcurrentHashMap.newKeySet();
    /**
     * True while a mark-read request is out; compareAndSet lets only one caller start a request.
     */
    final AtomicBoolean markingItemsRead = new AtomicBoolean();
    /**
     * A daemon timer thread, so it does not keep the process alive.
     */
    final Timer timer = new Timer("flipboard timer", true);
    /**
     * A handler on the main looper, used by postOnMainThread and postDelayed from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FlipboardManager(Context context) {
        // Published first, so anything built from here on can reach the manager through instance.
        instance = this;
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        Log.followSettings(prefs);
        // A debuggable build also turns bug reports on by default.
        debugBuild = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        bugReportEnabled = debugBuild;
        appMode = prefs.getString("pref_app_mode", "2");
        deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            appVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "unknown";
        }
        // Written only when absent, so it keeps the version that first ran, and
        // getActivatedVersion returns it after upgrades.
        if (!prefs.contains("activated_version")) {
            prefs.edit().putString("activated_version", appVersion).apply();
        }
        // The stored id, or 0 when none was ever stored, which matches what buildUrl sends for a
        // missing user.
        user = new User(prefs.getString("uid", "0"));
    }

    public static String getDefaultBaseUrl() {
        return "https://content.example";
    }

    /** Sets going what runs while the app lives; called once the other managers exist. */
    public void start() {
        // Watching a new name starts its load at once; the observer then runs on every load of
        // config.json.
        watchRemoteFile("config.json", new RemoteWatchedFile.Observer() {
            boolean entered;

            @Override
            public void onFileLoaded(String filename, byte[] bytes, boolean isFresh) {
                // Each load swaps in a whole new config and keeps its bytes, then rebuilds the
                // service list and active tests derived from it.
                config = JsonSerializationWrapper.fromJson(bytes, ConfigSetting.class);
                cachedData = bytes;
                readLaterServices = findReadLaterServices(config);
                Experiments.setActiveTests(config.ActiveTests);
                // The launch's enter event waits for the first config, whose tests it reports.
                if (!entered) {
                    entered = true;
                    enter("launch", null);
                }
            }

            @Override
            public void onFailure(String error) {
                log.warning("config failed: %s", error);
            }

            @Override
            public void onMaintenance(String html) {
                log.warning("config maintenance: %s", html);
            }
        });
        // The user load starts alongside the config load; neither waits for the other.
        loadUser();
        // First runs ten minutes after start, then every ten minutes.
        timer.schedule(new FlipboardManagerTimerTask(this), SCHEDULE_PERIOD, SCHEDULE_PERIOD);
        // Not exported, so only broadcasts from within the app can announce changed remote files.
        appContext.registerReceiver(new RemoteFileChangeReceiver(this), new IntentFilter(ACTION_REMOTE_FILES_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_USER_PRESENT);
        appContext.registerReceiver(new ScreenStateReceiver(this), screen);
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider != null) {
            try {
                // At most one update a minute, and only after a move of 100 metres, delivered on
                // the main looper; without location permission the request throws
                // SecurityException and the app goes on without location.
                locationManager.requestLocationUpdates(provider, 60 * 1000, 100, new LocationUpdateListener(this, locationManager), Looper.getMainLooper());
            } catch (SecurityException e) {
                log.warning("no location permission: %s", e);
            }
        }
    }

    /** Loads the user's state from the content server; anonymous when the server holds none. */
    public void loadUser() {
        // A null user makes buildUrl use the user field, here the one built from the stored id.
        post("/v1/users/state", null, new JSONResultObserver() {
            @Override
            public void notifySuccess(final FLObject result) {
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Applied on the main thread, before the follow sync reads user.accounts.
                        takeUserState(result);
                        // Syncs follows on every service the user has an account with, but only
                        // when this setting is on; it defaults to off.
                        if (prefs.getBoolean("sync_social_follow_on_launch", false)) {
                            List<String> services = new ArrayList<>();
                            for (Account account : user.accounts) {
                                services.add(account.service);
                            }
                            syncSocialFollow(user, services, new SocialFollowCallback(FlipboardManager.this, services, "launch"));
                        }
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                log.warning("failed to load user: %s", message);
            }
        });
    }

    /** Reports the app's entering, off the main thread. */
    public void enter(String targetId, String navFrom) {
        // A null navFrom keeps any value not yet reported instead of clearing it; only
        // onNavFromReported clears it.
        if (navFrom != null) {
            this.navFrom = navFrom;
        }
        // The event is built and sent on the network executor, not on the calling thread.
        NetworkManager.instance.executor.execute(new EnterEventRunnable(this, targetId));
    }

    void onNavFromReported() {
        navFrom = null;
    }

    void onPlayServicesUnavailable() {
        log.warning("Google Play services unavailable, enter event sent without advertising id");
    }

    public ConfigSetting getConfigSetting() {
        return config;
    }

    public String getActivatedVersion() {
        return prefs.getString("activated_version", null);
    }

    /**
     * Returns the single RemoteWatchedFile for a name. Only the lookup and insert hold the lock;
     * the reload and the immediate callback run outside it, so they do not block other callers.
     */
    public RemoteWatchedFile watchRemoteFile(String name, RemoteWatchedFile.Observer observer) {
        RemoteWatchedFile file;
        boolean created = false;
        synchronized (remoteWatchedFiles) {
            file = remoteWatchedFiles.get(name);
            if (file == null) {
                file = new RemoteWatchedFile(this, name);
                remoteWatchedFiles.put(name, file);
                created = true;
            }
        }
        // The observer is added before any load, so it hears the first result of a newly created
        // file.
        file.addObserver(observer);
        if (created) {
            file.reload();
        } else if (file.ready && !file.loading && observer != null) {
            // An existing file that is ready and not loading answers the new observer at once, on
            // the calling thread, with isFresh false.
            observer.onFileLoaded(name, file.getData(), false);
        }
        return file;
    }

    public void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Called on the timer's thread: reloads dropped files and asks for a usage upload. */
    void runScheduledTask() {
        // Reloads happen only after cachedData has been cleared and while the app is not paused;
        // otherwise a tick only uploads usage.
        if (cachedData == null && !paused) {
            synchronized (remoteWatchedFiles) {
                for (RemoteWatchedFile file : remoteWatchedFiles.values()) {
                    file.reload();
                }
            }
        }
        // Runs on every tick with false, even while the app is paused.
        UsageManagerV1.instance.upload(false);
    }

    /**
     * Queues the item's id to be marked read on the server. One request runs at a time; ids queued
     * meanwhile go out when it ends.
     */
    public void markItemAsRead(Section section, FeedItem item) {
        // A null item adds nothing, but the call still tries to send whatever is queued.
        if (item != null) {
            pendingReadItemIds.add(item.id);
        }
        // Returns when nothing is queued or a request is already out; the queued ids then wait for
        // a later call.
        if (pendingReadItemIds.isEmpty() || !markingItemsRead.compareAndSet(false, true)) {
            return;
        }
        // Each id becomes a FeedItem that carries only its id, which is all markItemsRead reads;
        // the set is not cleared here, and the list goes to the observer.
        List<FeedItem> items = new ArrayList<>();
        for (String id : pendingReadItemIds) {
            FeedItem read = new FeedItem();
            read.id = id;
            items.add(read);
        }
        markItemsRead(user, section, items, new MarkItemsReadObserver(this, items, section));
    }

    public void showRatePrompt(FragmentActivity activity) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitleId(R.string.rate_prompt_title);
        dialog.setMessageId(R.string.rate_prompt_message);
        dialog.setPositiveButtonId(R.string.rate_prompt_rate_button);
        dialog.setNeutralButtonId(R.string.rate_prompt_later_button);
        dialog.setNegativeButtonId(R.string.rate_prompt_no_button);
        dialog.listener = new RateDialogListener(this, activity);
        dialog.show(activity, "rate");
    }

    public void showUpdatePrompt(FragmentActivity activity) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitleId(R.string.update_prompt_title);
        dialog.setMessageId(R.string.update_prompt_message);
        dialog.setPositiveButtonId(R.string.update_prompt_update_button);
        dialog.setNegativeButtonId(R.string.update_prompt_later_button);
        dialog.listener = new UpdateDialogListener(this, activity);
        dialog.show(activity, "update");
    }

    private final Map<String, SQLiteOpenHelper> databases = new HashMap<>();

    /**
     * Runs the task on the named database, on the calling thread, one task at a time. Each database
     * holds one table of its name: an id, a descriptor and items (JSON).
     */
    public void accessDatabase(final String name, DatabaseHandler handler) {
        // One lock covers all databases, so a task on one name also waits for tasks on any other,
        // and the handler runs while the lock is held.
        synchronized (databases) {
            SQLiteOpenHelper helper = databases.get(name);
            if (helper == null) {
                // One helper per name is cached for the life of the process; its file is name.db
                // at schema version 1.
                helper = new SQLiteOpenHelper(appContext, name + ".db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // The table takes the database's name: name feeds gives feeds.db with a
                        // table feeds.
                        db.execSQL("CREATE TABLE " + name + " (id TEXT PRIMARY KEY, descriptor TEXT, items TEXT)");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        // version 1 is the only one
                    }
                };
                databases.put(name, helper);
            }
            // The handler reaches the database through its db field, which is set just before run.
            handler.db = helper.getWritableDatabase();
            handler.run();
        }
    }

    static final Log traceLog = Log.getLog("trace");

    /** Notes that the app got to a place in its code, in the trace log when its debug output is on. */
    public static void trace(String where) {
        traceLog.debug("%s", where);
    }

    /** The read-later services of the config, for the settings' summary. */
    public volatile List<ConfigService> readLaterServices = new ArrayList<>();
    /** The content guide's edition the server gave as current; null for the system's default. */
    public volatile ConfigEdition currentEdition;
    /** Set where widgets' update settings can't be changed; the settings then offer no choice. */
    public boolean widgetSettingsDisabled;

    static List<ConfigService> findReadLaterServices(ConfigSetting config) {
        List<ConfigService> found = new ArrayList<>();
        // A config without services gives an empty list.
        for (ConfigService service : config.services != null ? config.services : Collections.<ConfigService>emptyList()) {
            if (service.readLaterService) {
                found.add(service);
            }
        }
        return found;
    }

    public List<ConfigService> getServices() {
        return config.services != null ? config.services : Collections.<ConfigService>emptyList();
    }

    /** The title of a push notification setting, from the config; the name when it has none. */
    public String getSettingTitle(String settingName) {
        Map<String, String> titles = config.PushNotificationSettingTitles;
        // Example: with no title for setting x, or no titles map at all, the result is x.
        String title = titles == null ? null : titles.get(settingName);
        return title != null ? title : settingName;
    }

    /** Takes the content guide's editions: the one flagged current becomes currentEdition. */
    public void setEditions(List<ConfigEdition> editions) {
        ConfigEdition current = null;
        // The last edition flagged current wins; with none flagged, currentEdition becomes null.
        for (ConfigEdition edition : editions) {
            if (edition.currentEdition) {
                current = edition;
            }
        }
        currentEdition = current;
    }

    /** Tells the user that content could not be loaded; callable from any thread. */
    public static void showErrorMessage() {
        // Static, so it reads instance; the toast itself is shown on the main thread.
        final FlipboardManager fm = instance;
        fm.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                FLToast.showError(fm.appContext, fm.appContext.getString(R.string.splash_error_message));
            }
        });
    }

    /** The app's first screen: the table-of-contents grid, or the tabbed screens. */
    public enum RootScreenStyle { TAB, TOC }

    public enum SectionsAndAccountMessage { FLIPBOARD_ACCOUNT_UPDATED, FLIPBOARD_ACCOUNT_CREATED }

    private final List<Observer<FlipboardManager, SectionsAndAccountMessage, Object>> observers = new CopyOnWriteArrayList<>();
    /** True while a sign-out is on its way to the server. */
    private volatile boolean busy;

    /** From the setting root_screen_style ("TOC" unless set to "TAB"). */
    public RootScreenStyle getRootScreenStyle() {
        // Any value other than exactly TAB, including a missing setting, gives TOC.
        return "TAB".equals(prefs.getString("root_screen_style", null)) ? RootScreenStyle.TAB : RootScreenStyle.TOC;
    }

    /**
     * Runs the runnable on the main thread after the delay.
     */
    public void postDelayed(long delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /** The config's description of a service; one with only its id when the config names none. */
    public ConfigService getConfigService(String id) {
        if (config.services != null) {
            for (ConfigService service : config.services) {
                // id must not be null; the first service with that id wins.
                if (id.equals(service.id)) {
                    return service;
                }
            }
        }
        // A fresh object is built each time the id is not found, and it is not added to the
        // config.
        ConfigService service = new ConfigService();
        service.id = id;
        return service;
    }

    /** Gives the items their section's id. */
    public static void setSectionIds(Section section, List<FeedItem> items) {
        for (FeedItem item : items) {
            // Overwrites any sectionID the items already carried.
            item.sectionID = section.meta.remoteid;
        }
    }

    /** While true, opening other screens is held off. */
    public volatile boolean navigationBlocked;
    /** The app shows content only: no sharing, flipping or following. */
    public static boolean readOnlyMode;
    /** Bug reports can be filed from the item menu. */
    public boolean bugReportEnabled;
    public final Typeface boldTypeface = Typeface.DEFAULT_BOLD;
    public final Typeface regularTypeface = Typeface.DEFAULT;

    public Flap getFlap() {
        return this;
    }

    public boolean isBusy() {
        return busy;
    }

    /** Takes the user state the server sent and keeps the user's id for the next start. */
    void takeUserState(FLObject result) {
        // The state goes through JSON into the user; the id, which may be new after a sign-out, is
        // then stored so the next start loads the same user.
        user.apply(JsonSerializationWrapper.toJson(result));
        prefs.edit().putString("uid", user.uid).apply();
    }

    /**
     * Signs the user out of the app on the server and takes the state that remains; a failure is
     * shown on the activity (null: on the app).
     */
    public void logout(final FlipboardActivity activity) {
        // Set before the request and cleared on the main thread by both outcomes, so isBusy covers
        // the whole round trip.
        busy = true;
        // Calls Flap's logout with the app's own service name, so the user is signed out of the
        // app itself rather than of one linked service.
        logout(user, "flipboard", new JSONResultObserver() {
            @Override
            public void notifySuccess(final FLObject result) {
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        takeUserState(result);
                        busy = false;
                    }
                });
            }

            @Override
            public void notifyFailure(final String message) {
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        // Without an activity, the toast uses the application context.
                        FLToast.showError(activity != null ? activity : appContext, message);
                    }
                });
            }
        });
    }

    /** Tells the user that the content server is down for maintenance; callable from any thread. */
    public void showMaintenance() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                FLToast.showError(appContext, appContext.getString(R.string.maintenance_message));
            }
        });
    }

    public boolean isPaused() {
        return paused;
    }

    /** The issue tracker's base URL (debug preference issue_tracker_baseurl). */
    public String getIssueTrackerUrl() {
        // Read each time, so a change to the debug preference applies to the next report.
        return prefs.getString("issue_tracker_baseurl", "https://tracker.example");
    }

    /** Opens an app link; signin-open opens the sign-in of its service. */
    public void openUri(FlipboardActivity activity, Uri uri, int requestCode) {
        // Any other host is ignored.
        if ("signin-open".equals(uri.getHost())) {
            Intent intent = new Intent(activity, ServiceLoginActivity.class);
            intent.putExtra("service", uri.getQueryParameter("service"));
            // The result comes back to the activity under requestCode.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void addObserver(Observer observer) {
        // The list is copy-on-write, so observers may add or remove themselves while being
        // notified.
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void notifyObservers(SectionsAndAccountMessage message, Object arg) {
        // Runs on the caller's thread, in order of registration.
        for (Observer<FlipboardManager, SectionsAndAccountMessage, Object> observer : observers) {
            observer.notify(this, message, arg);
        }
    }

    public boolean isNavigationBlocked() {
        return navigationBlocked;
    }

    public static boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    /** The link shared emails point people to: where the app can be had. */
    public static String getPromotionUrl() {
        return instance.config.AppDownloadURL;
    }

    /** The config's services the user has an account with. */
    public List<ConfigService> getSignedInServices() {
        List<ConfigService> signedIn = new ArrayList<>();
        if (config.services != null) {
            for (ConfigService service : config.services) {
                // Keeps the config's order; a service counts when the user has an account with its
                // id.
                if (user.getAccount(service.id) != null) {
                    signedIn.add(service);
                }
            }
        }
        return signedIn;
    }
}
