/*
 * Builds and drives an Android settings screen whose content depends on a section index passed in
 * the arguments: 0 general, 1 notifications, 2 advanced, 3 cache, 4 debug tools, 5 labs, 6 log
 * toggles. onCreate inflates the matching XML and removes entries based on account state and build
 * type. It fills summaries either with updateSummary or, through bindSummaryListener, with
 * summaryChangeListener. Clicks arrive in onPreferenceTreeClick, which opens activities, other
 * sections or FLAlertDialog pickers; pickers that write the shared 'flipboard_settings' file
 * themselves then refresh the summary by hand. The content guide comes from a watched remote file
 * whose observer is kept in fields and removed in onDestroy, which also pushes edited notification
 * flags back to the user.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.WindowManager;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.UrlDrawable;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.gui.settings.FLCheckBoxPreference;
import flipboard.gui.settings.FLPreference;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.io.UsageManagerV1;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.SectionPageTemplate;
import flipboard.model.UserState;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.Section;
import flipboard.service.SyncJob;
import flipboard.service.User;
import flipboard.util.ActivityUtil;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.HelpshiftHelper;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.widget.FlipboardWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Settings screen for one section. As its own OnPreferenceChangeListener it handles only the
 * entries registered with this, which is just 'fullscreen'; every other watched entry goes through
 * summaryChangeListener.
 */
public class FLPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * True when the VM heap limit exceeds 63 MiB, that is 66,060,288 bytes. A device reporting 64
     * MiB (67,108,864 bytes) qualifies; one reporting 48 MiB does not. The value is computed once
     * at class load, and the advanced section uses it to set the GIF animation toggle's default
     * and to hide that toggle.
     */
    public static final boolean hasLargeHeap = Runtime.getRuntime().maxMemory() > 63 * 1024 * 1024;
    /**
     * Only the array's length is read, and only in debug builds: when it is empty, the labs entry
     * is disabled and given a 'none available' summary. With the two keys listed here, that branch
     * is skipped.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private static final String[] experimentalPrefKeys = new String[]{
            "always_allow_rotation",
            "detail_to_detail_on_phone",
    };

    /**
     * Default API base URL, read from FlipboardManager once at class load. The debug section seeds
     * it into prefs, and the server picker's reset button restores it.
     */
    public static final String defaultServerBaseUrl = FlipboardManager.getDefaultBaseUrl();
    /**
     * Merged into the saved URL set every time the server picker opens, so these rows stay after a
     * reset. Because the merge is a HashSet union, a saved URL equal to one of these appears only
     * once.
     */
    public static final HashSet<String> defaultServerUrls = new HashSet<>(Arrays.asList(
            "https://main.service.example",
            "https://dev-a.service.example",
            "https://dev-b.service.example",
            "https://dev-c.service.example",
            "https://region.service.example",
            "https://stage.service.example",
            "https://preview.service.example",
            "https://main2.service.example"
            ));

    /**
     * Ad server counterpart of defaultServerUrls, merged the same way by showAdServerUrlDialog.
     */
    public static final HashSet<String> defaultAdServerUrls = new HashSet<>(Arrays.asList(
            "https://ads-preview.service.example",
            "https://ads.service.example"
            ));

    /**
     * Index 0 means no override and is stored as a removed key; the last entry opens free-text
     * input. showLocaleDialog relies on both entries by their exact text, and its search for a
     * stored value starts at index 1.
     */
    public static final String[] localeOptions = new String[]{
            "System Provided",
            "en_US",
            "en_UK",
            "en_AU",
            "en_CA",
            "fr_FR",
            "de_DE",
            "es_ES",
            "it_IT",
            "nl_NL",
            "ja_JP",
            "zh_CN",
            "zh_TW",
            "zh_HK",
            "ko_KR",
            "pt_BR",
            "pt_PT",
            "Custom..."
    };

    /**
     * Row 0 clears the location override, and row 1 stores a fixed address; the summary shows
     * these two states only.
     */
    public static final String[] locationOptions = new String[]{
            "No Override",
            "China"
    };

    /**
     * Process-wide choice shared by every instance of this fragment and never written to prefs;
     * null means no template is forced. It is set in showSectionTemplateDialog and read by
     * updateSummary.
     */
    public static SectionPageTemplate forcedSectionTemplate;

    /**
     * The watched content guide file and the observer this fragment registered on it. They form a
     * pair: loadContentGuide replaces both, and onDestroy detaches the observer and clears both.
     */
    RemoteWatchedFile contentGuideFile;
    RemoteWatchedFile.Observer contentGuideObserver;

    /**
     * Set by any notification checkbox click. It tells onDestroy to send notificationSettings back
     * to the user.
     */
    boolean notificationSettingsChanged;
    /**
     * Notification flags fetched from the user, or a new FLObject when the user has none, edited
     * in place by checkbox clicks.
     */
    FLObject notificationSettings;
    Context context;
    FlipboardActivity activity;
    /**
     * Opened on the same 'flipboard_settings' file that the preference manager uses, so values
     * that dialogs write by hand and values the framework writes are read from one place.
     */
    SharedPreferences prefs;
    final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Stays false for all of onCreate's setup. summaryChangeListener reads it to skip restart
     * prompts during the calls that bindSummaryListener makes at creation.
     */
    boolean created = false;
    /**
     * Set when onCreate opens a requested entry automatically. Pickers that check it close the
     * host with RESULT_OK once a choice is made.
     */
    boolean finishOnChange = false;
    /**
     * False until the first font size callback has run; that first call always comes from
     * bindSummaryListener during creation.
     */
    boolean fontSizeChanged = false;

    /**
     * Shared change handler. It serves entries wired through bindSummaryListener and is also
     * called directly by dialogs that write prefs themselves. It first mirrors the new value into
     * the summary, then runs per-key side effects. bindSummaryListener invokes it once per bound
     * entry during onCreate with the stored value, so every side effect must tolerate running at
     * creation; the created and fontSizeChanged flags tell that call apart from a user change.
     */
    final Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // A non-null newValue is required. bindSummaryListener passes an empty string when
            // nothing is stored.
            String newStringValue = newValue.toString();

            // List entries show their human label rather than the stored value. With entries
            // ['Small','Large'] and values ['0','1'], a new value '1' sets the summary to 'Large'.
            // A value that matches no entry value, such as the empty string passed for an unset
            // key, clears the summary.
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(newStringValue);
                if (index >= 0) {
                    preference.setSummary(listPreference.getEntries()[index]);
                } else {
                    preference.setSummary(null);
                }
            } else {
                preference.setSummary(newStringValue);
            }

            // Side effects run after the summary update. Only three keys have any; every other key
            // just gets its summary.
            switch (preference.getKey()) {
                case "pref_app_mode": {
                    // Mode "0" locks the activity to portrait. Every other value, including the
                    // default "2", allows user rotation. The value is newValue: the preference
                    // stores it only after this listener returns.
                    if (Integer.parseInt(newStringValue) == 0) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                    // updateAppMode may switch screenshot mode. Comparing the flag before and
                    // after the call shows whether the change needs a restart.
                    boolean oldScreenshotModeValue = FlipboardApplication.instance.screenshotMode;
                    FlipboardApplication.instance.updateAppMode(newStringValue);

                    // created is false during the bind-time call, so opening the screen never
                    // shows this prompt. Only a later change that actually flips screenshot mode
                    // does.
                    if (created && oldScreenshotModeValue != FlipboardApplication.instance.screenshotMode) {
                        new FLAlertDialog.Builder(context)
                                .setMessage("Restart required for settings change.")
                                .setNegativeButton("Later", null)
                                .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FlipboardApplication.restart(context, new Intent(context, LaunchActivity.class));
                                    }
                                })
                                .show();
                    }
                }
                break;

                case "pref_font_size": {
                    // Font size is applied on every call, including the first one made while
                    // binding.
                    FlipboardApplication.instance.updateFontSize();
                    // On the first call fontSizeChanged is still false, so the activity is
                    // refreshed only for changes the user makes later. From then on the flag stays
                    // true for the fragment's lifetime.
                    if (fontSizeChanged) {
                        activity.refreshFontSize();
                    }
                    fontSizeChanged = true;
                }
                break;

                // Every change after creation asks for a restart. The call made while binding is
                // skipped by the created check.
                case "pref_key_text_override":
                    if (created) {
                        new FLAlertDialog.Builder(context)
                                .setMessage("Restart required for settings change.")
                                .setNegativeButton("Later", null)
                                .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FlipboardApplication.restart(context, new Intent(context, LaunchActivity.class));
                                    }
                                })
                                .show();
                    }
                    break;
            }

            // Returning true lets the preference framework persist newValue.
            return true;
        }
    };

    /**
     * Packs the section index that onCreate switches on (0 to 6) and an optional preference key. A
     * non-null key makes onCreate act as if that entry were tapped right after setup, and it turns
     * on finishOnChange so pickers that honour it close the host once a choice is made.
     */
    public static FLPreferenceFragment newInstance(int section, String dialog) {
        FLPreferenceFragment fragment = new FLPreferenceFragment();

        Bundle args = new Bundle(1);
        args.putInt("pref_section_key", section);
        args.putString("pref_dialog", dialog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a FlipboardActivity; section 3 further needs it to be a
        // SettingsActivity.
        context = getActivity();
        activity = (FlipboardActivity) context;
        prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        // The file name is set before addPreferencesFromResource runs, so the inflated entries
        // read their initial values from 'flipboard_settings' and store changes there.
        getPreferenceManager().setSharedPreferencesName("flipboard_settings");

        PreferenceCategory category;
        Bundle args = getArguments();
        int sectionKey = args.getInt("pref_section_key");
        String dialog = args.getString("pref_dialog");
        // Each case inflates one XML resource and then adjusts it. An index outside 0 to 6
        // inflates nothing, but created is still set below.
        switch (sectionKey) {
            case 0: {
                addPreferencesFromResource(R.xml.preferences);
                category = (PreferenceCategory) findPreference("pref_cat_general");
                // Summaries filled by updateSummary are computed once here. They change later only
                // when refreshPreference is called for that key.
                updateSummary(findPreference("pref_about"));
                Preference editProfile = findPreference("pref_edit_profile");
                Preference signUp = findPreference("pref_sign_up");
                Preference signIn = findPreference("pref_sign_in");
                Preference signOut = findPreference("pref_sign_out");
                // Anonymous users see sign up and sign in; signed-in users see edit profile and
                // sign out. Both pairs are removed from the general category, so the XML must
                // place all four entries there.
                if (flipboardManager.user.isAnonymous()) {
                    category.removePreference(editProfile);
                    category.removePreference(signOut);
                } else {
                    category.removePreference(signUp);
                    category.removePreference(signIn);
                }

                category = (PreferenceCategory) findPreference("pref_cat_options");
                updateSummary(findPreference("pref_read_later"));

                Preference internationalContentGuides = findPreference("pref_international_content_guides");
                // China builds drop the edition picker. Other builds start loading the content
                // guide now with showEditionPicker false, which stores the editions and refreshes
                // this entry's summary when the file arrives.
                if (FlipboardManager.isChinaBuild) {
                    category.removePreference(internationalContentGuides);
                } else {
                    loadContentGuide(false);
                }

                // Binding fires summaryChangeListener once with the stored value; fontSizeChanged
                // keeps that first call from refreshing the activity.
                bindSummaryListener(findPreference("pref_font_size"));
                updateSummary(findPreference("pref_muted_sources"));
                updateSummary(findPreference("pref_widget_updates"));
                updateSummary(findPreference("pref_reduce_data"));

                ListPreference appModePref = (ListPreference) findPreference("pref_app_mode");
                // The app mode entry appears only when the hidden 'showAppMode' flag in prefs is
                // true. Otherwise it is removed and never bound, so its listener does not run
                // here.
                if (prefs.getBoolean("showAppMode", false)) {
                    bindSummaryListener(appModePref);
                } else {
                    category.removePreference(appModePref);
                }

                category = (PreferenceCategory) findPreference("pref_cat_account_settings");
                List<ConfigService> accountsWithAccountSettings = null;
                // A service counts as having a settings page when a class named after its id
                // exists: id 'news' maps to flipboard.settings.News. Class.forName loads and
                // initialises that class. A ClassNotFoundException just skips the service, and the
                // list stays null when no service matches.
                for (ConfigService service : flipboardManager.getServices()) {
                    String className = Format.format("flipboard.settings.%s%s", service.id.substring(0, 1).toUpperCase(),
                            service.id.substring(1));
                    try {
                        Class.forName(className);
                        if (accountsWithAccountSettings == null) {
                            accountsWithAccountSettings = new ArrayList<>();
                        }
                        accountsWithAccountSettings.add(service);
                    } catch (ClassNotFoundException ignored) {
                    }
                }

                // Only the first service other than the app's own that the user holds an account
                // for gets a settings entry
                ConfigService settingsService = null;
                if (accountsWithAccountSettings != null) {
                    for (ConfigService service : accountsWithAccountSettings) {
                        if (!"flipboard".equals(service.id) && flipboardManager.user.getAccount(service.id) != null) {
                            settingsService = service;
                            break;
                        }
                    }
                }

                // With no qualifying account, the whole account settings category is removed from
                // the general screen rather than left empty.
                if (settingsService == null) {
                    ((PreferenceScreen) findPreference("preference_screen_general")).removePreference(category);
                } else {
                    final ConfigService accountService = settingsService;
                    // The summary and the click handler read account.userInfo of the account the
                    // loop above found for the chosen service.
                    final Account account = flipboardManager.user.getAccount(accountService.id);
                    // The single account entry is built in code. Its title is the service name,
                    // its summary the account's screen name, and its icon is loaded from the
                    // service icon URL through UrlDrawable.
                    FLPreference accountPref = new FLPreference(context);
                    accountPref.setTitle(accountService.getName());
                    accountPref.setSummary(account.userInfo.screenname);
                    accountPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(activity, ServiceSettingsActivity.class);
                            intent.putExtra("account_name", accountService.getName());
                            intent.putExtra("account_image", account.userInfo.getProfileImage());
                            intent.putExtra("account_username", account.userInfo.screenname);
                            intent.putExtra("account_id", accountService.id);
                            // Launched through the host activity with request code 10. The intent
                            // carries the chosen service's name and id plus the account's profile
                            // image and screen name.
                            activity.startActivityForResult(intent, 10);
                            return true;
                        }
                    });
                    accountPref.setIcon(new UrlDrawable(getResources(), accountService.getIcon()));
                    category.addPreference(accountPref);
                }

                // Debug builds keep the internal category and disable the labs entry only when
                // experimentalPrefKeys is empty. Release builds remove the internal category from
                // the general screen.
                if (flipboardManager.debugBuild) {
                    if (experimentalPrefKeys.length == 0) {
                        Preference pref = findPreference("pref_key_labs");
                        pref.setEnabled(false);
                        pref.setSummary("No labs available right now");
                    }
                } else {
                    ((PreferenceScreen) findPreference("preference_screen_general"))
                            .removePreference((PreferenceCategory) findPreference("pref_cat_internal"));
                }
            }
            break;

            case 1:
                addPreferencesFromResource(R.xml.preferences_notifications);
                // Notification checkboxes come from server config and are created in code, not
                // from the XML.
                setupNotificationPreferences();
                break;

            case 2:
                addPreferencesFromResource(R.xml.preferences_advanced);
                category = (PreferenceCategory) findPreference("pref_cat_advanced");

                Preference animatePref = findPreference("animate_gifs");
                // The toggle's default follows hasLargeHeap. On a heap of 63 MiB or less the
                // toggle is removed from the screen.
                animatePref.setDefaultValue(hasLargeHeap);
                if (!hasLargeHeap) {
                    category.removePreference(animatePref);
                }

                // Summary built from the stored cache location and size. onActivityResult
                // refreshes it for request code 2.
                updateSummary(findPreference("pref_content_cache"));

                // Fullscreen is the only entry handled by this fragment's own onPreferenceChange,
                // which applies the window flag immediately.
                findPreference("fullscreen").setOnPreferenceChangeListener(this);

                // The offline fetch entry is taken out of the advanced category in every case.
                category.removePreference(findPreference("pref_fetch_for_offline"));
                break;

            case 3:
                addPreferencesFromResource(R.xml.preferences_cache);
                Preference statusPref = findPreference("pref_content_cache_status");
                // The status line combines three figures: the content size tracked by
                // DownloadManager, its item count, and a total that adds the on-disk size of
                // cacheDir. For example, 10 MB of content and a 5 MB cache directory give a 15 MB
                // total, each value formatted by JavaUtil.formatBytes.
                File cacheDir = DownloadManager.instance.cacheDir;
                long sectionsMetaSize = DownloadManager.instance.contentSize;
                String contentCacheSize = JavaUtil.formatBytes(sectionsMetaSize);
                String itemCount = String.valueOf(DownloadManager.instance.contentCount);
                String totalCacheSize = JavaUtil.formatBytes(sectionsMetaSize + AndroidUtil.getDirectorySize(cacheDir));
                statusPref.setSummary(Format.format(getString(R.string.pref_content_cache_status_desc_format_new),
                        contentCacheSize, itemCount, totalCacheSize));

                // Both are list entries, so their summaries show the label for the stored value.
                bindSummaryListener(findPreference("cache_location"));
                bindSummaryListener(findPreference("cache_size"));

                // This section requires the host to be a SettingsActivity, because the cast throws
                // ClassCastException for any other host. It sets the activity's enter and exit
                // mode fields and turns on useCustomModes.
                SettingsActivity settingsActivity = (SettingsActivity) activity;
                settingsActivity.enterMode = 2;
                settingsActivity.exitMode = -1;
                settingsActivity.useCustomModes = true;
                break;

            case 4:
                addPreferencesFromResource(R.xml.preferences_debug);
                Preference baseUrlPref = findPreference("server_baseurl");

                // Defaults are written into prefs before binding because bindSummaryListener falls
                // back to an empty string. Without this seeding, a key never set would show a
                // blank summary for these three URLs.
                if (!prefs.contains("server_baseurl")) {
                    prefs.edit().putString("server_baseurl", defaultServerBaseUrl).apply();
                }
                bindSummaryListener(baseUrlPref);

                Preference proxyUrlPref = findPreference("flipmag_proxy_server");
                if (!prefs.contains("flipmag_proxy_server")) {
                    prefs.edit().putString("flipmag_proxy_server", "http://static.service.example/reader-preview/reader").apply();
                }
                bindSummaryListener(proxyUrlPref);

                Preference adUrlPref = findPreference("adserver_baseurl");
                if (!prefs.contains("adserver_baseurl")) {
                    // The ad server default depends on the build type, through defaultAdServerUrl.
                    prefs.edit().putString("adserver_baseurl", defaultAdServerUrl()).apply();
                }
                bindSummaryListener(adUrlPref);

                // These three entries are edited through custom dialogs that write prefs directly,
                // so they get a computed summary instead of a change listener.
                updateSummary(findPreference("locale_override"));
                updateSummary(findPreference("location_override"));
                updateSummary(findPreference("override_rss_html"));

                // App mode and the text override are also bound here. Their restart prompts in
                // summaryChangeListener are suppressed during this bind because created is still
                // false.
                bindSummaryListener(findPreference("pref_app_mode"));
                bindSummaryListener(findPreference("pref_key_text_override"));
                bindSummaryListener(findPreference("pref_key_flip_orientation"));
                updateSummary(findPreference("pref_key_force_section_template"));
                break;

            case 5:
                addPreferencesFromResource(R.xml.preferences_labs);
                break;

            case 6:
                addPreferencesFromResource(R.xml.preferences_logs);
                setupLogPreferences();
                break;
        }

        // Set only after every bind-time listener call above has run; this ordering is what lets
        // summaryChangeListener tell setup apart from user changes.
        created = true;
        if (dialog != null) {
            finishOnChange = true;
            // Simulates a tap on the requested entry. The key must belong to the inflated section,
            // because onPreferenceTreeClick reads preference.getKey() at once.
            onPreferenceTreeClick(getPreferenceScreen(), findPreference(dialog));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the observer stops the watched file from calling back into a destroyed
        // fragment.
        if (contentGuideFile != null && contentGuideObserver != null) {
            contentGuideFile.removeObserver(contentGuideObserver);

            contentGuideFile = null;
            contentGuideObserver = null;
        }

        // Checkbox edits live only in notificationSettings until this point. They are sent to the
        // user here, once per fragment lifetime, and only if at least one checkbox was clicked.
        if (notificationSettingsChanged) {
            flipboardManager.user.setNotificationSettings(notificationSettings);
        }
    }

    /**
     * Builds one checkbox per setting name in the server config's PushNotificationSettings; with a
     * null list the category stays as the XML left it. Current states come from the user's
     * settings object, and a missing key shows as unchecked. A new FLObject replaces a null one,
     * so clicks always have somewhere to record changes.
     */
    private void setupNotificationPreferences() {
        notificationSettings = flipboardManager.user.getNotificationSettings();
        if (notificationSettings == null) {
            notificationSettings = new FLObject();
        }

        PreferenceCategory categoryNotifications = (PreferenceCategory) findPreference("pref_cat_notifications");
        List<String> notificationSettingNames = flipboardManager.getConfigSetting().PushNotificationSettings;

        CheckBoxPreference checkBoxPreference;
        if (notificationSettingNames != null) {
            for (String settingName : notificationSettingNames) {
                checkBoxPreference = new FLCheckBoxPreference(context);
                // The setting name also serves as the preference key, which the click handler uses
                // to address notificationSettings.
                checkBoxPreference.setKey(settingName);
                checkBoxPreference.setTitle(flipboardManager.getSettingTitle(settingName));
                checkBoxPreference.setChecked(notificationSettings.getBoolean(settingName, false));

                checkBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference clicked) {
                        CheckBoxPreference checkBox = (CheckBoxPreference) clicked;
                        // Flips the value held in notificationSettings, or with no stored value for
                        // the key the checkbox's state before this click (it has toggled already).
                        boolean checked = !notificationSettings.getBoolean(checkBox.getKey(), !checkBox.isChecked());
                        // Only the in-memory object changes here; onDestroy pushes it when
                        // notificationSettingsChanged is set.
                        notificationSettings.set(checkBox.getKey(), checked);
                        notificationSettingsChanged = true;
                        return true;
                    }
                });

                categoryNotifications.addPreference(checkBoxPreference);
            }
        }
    }

    /**
     * Adds one checkbox per name returned by Log.getLogNames(), keyed 'log_' plus the name and
     * defaulting to false. A log named 'network', for example, gets the key 'log_network'. No
     * click handler is attached here.
     */
    private void setupLogPreferences() {
        PreferenceCategory categoryLogs = (PreferenceCategory) findPreference("pref_cat_key_configure_logs");

        CheckBoxPreference checkBoxPreference;
        for (String logName : Log.getLogNames()) {
            checkBoxPreference = new FLCheckBoxPreference(context);
            checkBoxPreference.setKey("log_" + logName);
            checkBoxPreference.setTitle(logName);
            checkBoxPreference.setDefaultValue(false);

            categoryLogs.addPreference(checkBoxPreference);
        }
    }

    /**
     * Finds the entry on the current screen and recomputes its summary. The key must exist on the
     * inflated section.
     */
    private void refreshPreference(final String preferenceKey) {
        Preference pref = findPreference(preferenceKey);
        updateSummary(pref);
    }

    /**
     * Computes summaries for entries whose text is not just their stored value. Most cases break
     * to the shared setSummary at the end, while pref_about, pref_reduce_data and
     * location_override set the summary themselves and return. Unknown keys return without
     * touching the summary.
     */
    private void updateSummary(Preference preference) {
        String summary;
        switch (preference.getKey()) {
            case "pref_about":
                try {
                    // Version text joins the version name and code: name '4.1' and code 410 give
                    // '<version label> 4.1, 410'. A NameNotFoundException is logged and leaves the
                    // summary unchanged.
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String versionName = pi.versionName;
                    int versionNumber = pi.versionCode;
                    summary = Format.format("%s %s, %d", getString(R.string.version), versionName, versionNumber);
                    preference.setSummary(summary);
                } catch (PackageManager.NameNotFoundException e) {
                    FlipboardActivity.log.error(e);
                }
                return;

            case "pref_read_later": {
                User user = flipboardManager.user;
                StringBuilder sb = new StringBuilder();
                // Lists, comma-separated and in readLaterServices order, each read-later service
                // the user has an account for. With accounts for A and C out of A, B and C, the
                // summary is 'A, C'. With none, the 'services none' string is shown.
                for (ConfigService service : flipboardManager.readLaterServices) {
                    Account account = user.getAccount(service.id);
                    if (account == null) continue;

                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(service.getName());
                }

                if (sb.length() == 0) {
                    sb.append(getResources().getString(R.string.services_none));
                }
                summary = sb.toString();
            }
            break;

            case "pref_international_content_guides":
                if (flipboardManager.currentEdition != null) {
                    summary = flipboardManager.currentEdition.displayName;
                } else {
                    summary = getResources().getString(R.string.content_guides_none);
                }
                break;

            case "pref_muted_sources":
                // Counts muted authors in two places: the global mutedAuthors list and the list
                // stored under the user section id in mutedAuthorsForSectionIdentifiers. A missing
                // data object, map or list adds zero.
                UserState.State userState = flipboardManager.user.getUserState().state;
                int mutedTopicAndAuthorCount = 0;
                if (userState.data != null) {
                    if (userState.data.mutedAuthors != null) {
                        mutedTopicAndAuthorCount += userState.data.mutedAuthors.size();
                    }

                    if (userState.data.mutedAuthorsForSectionIdentifiers != null) {
                        List<UserState.MutedAuthor> userMutedAuthors = userState.data.mutedAuthorsForSectionIdentifiers.get(Section.USER_SECTION_ID);

                        if (userMutedAuthors != null) {
                            mutedTopicAndAuthorCount += userMutedAuthors.size();
                        }
                    }
                }

                // One muted item uses the singular string, and two or more use the plural, both
                // formatted with the count; for example, 2 global plus 1 section-level gives 3 and
                // the plural text. Zero shows the 'none' text.
                if (mutedTopicAndAuthorCount > 0) {
                    summary = Format.format(
                            getResources().getString(mutedTopicAndAuthorCount == 1 ? R.string.muted_count_single_desc :
                                    R.string.muted_count_plural_desc), mutedTopicAndAuthorCount);
                } else {
                    summary = getResources().getString(R.string.muted_count_none_desc);
                }
                break;

            case "pref_widget_updates":
                // The interval is in milliseconds. Above 10 hours (36,000,000 ms) the summary says
                // refresh depends on the system; any positive value up to that says regular; zero
                // or negative says off. The picker's 12-hour option therefore reads as
                // system-dependent, and its 1-hour option as regular.
                long interval = FlipboardWidgetManager.getInstance().getUpdateInterval();
                if (interval > 10 * 60 * 60 * 1000) {
                    summary = getResources().getString(R.string.widget_refresh_depend_on_system);
                } else if (interval > 0) {
                    summary = getResources().getString(R.string.widget_refresh_regularly);
                } else {
                    summary = getResources().getString(R.string.widget_refresh_off);
                }
                break;

            case "pref_reduce_data":
                // Each known mode sets the summary and returns. China builds describe 'disabled'
                // as loading originals, other builds as images off. Any other mode value clears
                // the summary.
                String reduceDataValue = NetworkManager.instance.reduceDataMode;

                switch (reduceDataValue) {
                    case "enabled":
                        summary = getString(R.string.pref_reduce_data_summary_optimize_for_mobile);
                        preference.setSummary(summary);
                        return;
                    case "disabled":
                        if (FlipboardManager.isChinaBuild) {
                            summary = getString(R.string.pref_reduce_data_summary_load_original);
                        } else {
                            summary = getString(R.string.pref_reduce_data_summary_load_images_off);
                        }
                        preference.setSummary(summary);
                        return;
                    case "ondemand":
                        summary = getString(R.string.pref_reduce_data_summary_load_images_ondemand);
                        preference.setSummary(summary);
                        return;
                    }
                    summary = null;
                    preference.setSummary(summary);
                    return;

            case "pref_content_cache":
                // Falls back to 'external' and '128MB' when nothing is stored, giving for example
                // '<external summary>, 128MB'. Any location other than 'external' reads as
                // internal.
                String location = prefs.getString("cache_location", "external");
                String size = prefs.getString("cache_size", "128MB");
                String cacheLocationSummary;
                if ("external".equals(location)) {
                    cacheLocationSummary = getResources().getString(R.string.pref_content_cache_external_summary);
                } else {
                    cacheLocationSummary = getResources().getString(R.string.pref_content_cache_internal_summary);
                }

                summary = cacheLocationSummary + ", " + size;
                break;

            case "locale_override":
                // An absent key reads as 'System Provided'. showLocaleDialog removes the key for
                // that choice, so both paths show the same text.
                summary = prefs.getString("locale_override", "System Provided");
                break;

            case "location_override":
                String override = prefs.getString("location_override", null);
                // Any stored value is shown as 'China', and only a missing key shows 'Disabled'.
                // This matches the two-row picker, which either removes the key or stores its
                // single address.
                preference.setSummary(override == null ? "Disabled" : "China");
                return;

            case "override_rss_html":
                // Shows the stored override if there is one. Otherwise it shows the config's feed
                // template URL, or the localhost placeholder when the config has none.
                summary = prefs.getString("override_rss_html", flipboardManager.getConfigSetting().FeedTemplateHTMLURLString != null ?
                        flipboardManager.getConfigSetting().FeedTemplateHTMLURLString : "http://localhost/template.html");
                break;

            case "pref_key_force_section_template":
                // Reads the static field, so the text reflects a choice made in any instance of
                // this fragment.
                summary = forcedSectionTemplate == null ? "Not forced" : forcedSectionTemplate.name;
                break;

            default:
                return;
        }
        preference.setSummary(summary);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        switch (preference.getKey()) {

            case "pref_about":
                startActivity(new Intent(context, AboutActivity.class));
                return true;

            case "pref_help":
                HelpshiftHelper.showHelp(activity, null);
                return true;

            case "pref_edit_profile":
                startActivityForResult(new Intent(context, UpdateAccountActivity.class), 7747);
                return true;

            case "pref_sign_up":
                startActivity(new Intent(context, CreateAccountActivity.class));
                return true;

            case "pref_sign_in":
                startActivity(new Intent(context, LoginActivity.class));
                return true;

            case "pref_sign_out":
                // Asks for confirmation before signing out. On confirm, the user is logged out and
                // the host is given RESULT_LOGGED_OUT and finishes.
                new FLAlertDialog.Builder(context)
                        .setTitle(Format.format(getString(R.string.logout_from_format), "Pageturner"))
                        .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int buttonId) {
                                flipboardManager.user.logout();
                                activity.setResult(SettingsActivity.RESULT_LOGGED_OUT);
                                activity.finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .setMessage(R.string.logout_message)
                        .show();
                return true;

            case "pref_read_later":
                startActivity(new Intent(context, ReadLaterActivity.class));
                return true;

            case "pref_international_content_guides":
                // Passing true makes the next content guide load open the edition picker instead
                // of only storing the editions.
                loadContentGuide(true);
                return true;

            case "pref_notification_settings":
                // Numbered sections open as separate settings screens through ActivityUtil; the
                // numbers match the cases of onCreate's switch.
                ActivityUtil.showSettingsSection(context, 1);
                return true;

            case "pref_muted_sources":
                // Request code 4 makes onActivityResult recount muted items when the mute screen
                // returns.
                startActivityForResult(new Intent(context, MuteActivity.class), 4);
                return true;

            case "pref_advanced":
                ActivityUtil.showSettingsSection(context, 2);
                return true;

            case "pref_content_cache":
                ActivityUtil.showSettingsSection(context, 3);
                return true;

            case "pref_content_cache_clear":
                new FLAlertDialog.Builder(context)
                        .setTitle(R.string.pref_content_cache_clear_dialog_title)
                        .setMessage(R.string.pref_content_cache_clear_dialog_body)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the cache with false, then shows the shared restart
                                // prompt. Choosing Later only closes that prompt.
                                DownloadManager.instance.clearCache(false);
                                new FLAlertDialog.Builder(context)
                                        .setMessage("Restart required for settings change.")
                                        .setNegativeButton("Later", null)
                                        .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                FlipboardApplication.restart(context, new Intent(context, LaunchActivity.class));
                                            }
                                        })
                                        .show();
                            }
                        })
                        .show();
                return true;

            case "pref_widget_updates":
                // When widget settings are disabled, the click opens nothing and falls through to
                // return false.
                if (!flipboardManager.widgetSettingsDisabled) {
                    final FlipboardWidgetManager manager = FlipboardWidgetManager.getInstance();
                    long interval = manager.getUpdateInterval();
                    // Maps the current interval to a checked row: 0 is row 0 (off), a positive
                    // value under 2 hours is row 1, 2 hours or more is row 2, and a negative value
                    // is also row 1. For example, 3,600,000 ms checks row 1 and 43,200,000 ms
                    // checks row 2.
                    int selected = 1;
                    if (interval < 0) {
                        selected = 1;
                    } else if (interval == 0) {
                        selected = 0;
                    } else if (interval > 0 && interval < 2 * 1000 * 60 * 60) {
                        selected = 1;
                    } else {
                        selected = 2;
                    }

                    FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context);
                    builder.setTitle(R.string.widget_refresh_title);
                    builder.setSingleChoiceItems(builder.context.getResources().getTextArray(R.array.widget_update_labels), selected, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Row 1 stores 1 hour (3,600,000 ms) and row 2 stores 12 hours
                            // (43,200,000 ms); row 0 and any other row store 0, meaning off. The
                            // summary is then recomputed, and if finishOnChange is set the host
                            // closes with RESULT_OK.
                            long interval = 0L;
                            switch (which) {
                                case 1: {
                                    interval = 60 * 60 * 1000;
                                    break;
                                }
                                case 2: {
                                    interval = 12 * 60 * 60 * 1000;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            manager.setUpdateInterval(interval, true);
                            refreshPreference("pref_widget_updates");
                            if (finishOnChange) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    }).show();
                }
                break;

            case "pref_reduce_data":
                final String[] items;
                if (FlipboardManager.isChinaBuild) {
                    items = getResources().getStringArray(R.array.pref_international_reduce_data_options);
                } else {
                    items = getResources().getStringArray(R.array.pref_reduce_data_options);
                }

                // The current mode maps to the checked row: enabled 0, ondemand 1, disabled 2. Any
                // other value leaves -1, so no row is checked. Both option arrays must list their
                // items in this order.
                String reduceDataValue = NetworkManager.instance.reduceDataMode;

                int reduceDataOption = -1;
                switch (reduceDataValue) {
                    case "enabled":
                        reduceDataOption = 0;
                        break;
                    case "ondemand":
                        reduceDataOption = 1;
                        break;
                    case "disabled":
                        reduceDataOption = 2;
                        break;
                }

                new FLAlertDialog.Builder(context)
                        .setTitle(R.string.pref_reduce_data_title)
                        .setSingleChoiceItems(items, reduceDataOption, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Inverse of the mapping above. A row outside 0 to 2 changes no
                                // mode, but the summary is still refreshed and the host may still
                                // finish.
                                switch (which) {
                                    case 0:
                                        NetworkManager.instance.setReduceDataMode("enabled");
                                        break;
                                    case 1:
                                        NetworkManager.instance.setReduceDataMode("ondemand");
                                        break;
                                    case 2:
                                        NetworkManager.instance.setReduceDataMode("disabled");
                                        break;
                                }
                                refreshPreference("pref_reduce_data");
                                if (finishOnChange) {
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            }
                        }).show();
                break;

            case "pref_fetch_for_offline":
                // Starts a SyncJob on the host activity over the user's sections.
                new SyncJob(activity, flipboardManager.user.sections).start();
                break;

            case "pref_tools":
                ActivityUtil.showSettingsSection(context, 4);
                break;

            case "pref_key_labs":
                ActivityUtil.showSettingsSection(context, 5);
                break;

            case "pref_key_requests_log": {
                startActivity(GenericFragmentActivity.createIntent(context, "Request Log", 3));
            }
            break;

            case "pref_key_configure_logs": {
                ActivityUtil.showSettingsSection(context, 6);
            }
            break;

            case "server_baseurl":
                showServerUrlDialog();
                break;

            case "flipmag_proxy_server":
                // Create and init edit text
                final FLEditText flipmagProxyUrlEditText = new FLEditText(context);

                // The field stays single-line for input, but with horizontal scrolling off and no
                // line cap, a long URL wraps onto several visible lines.
                flipmagProxyUrlEditText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                flipmagProxyUrlEditText.setSingleLine(true);
                flipmagProxyUrlEditText.setHorizontallyScrolling(false);
                flipmagProxyUrlEditText.setMaxLines(Integer.MAX_VALUE);

                flipmagProxyUrlEditText.setText(prefs.getString("flipmag_proxy_server", "http://static.service.example/reader-preview/reader"));

                new FLAlertDialog.Builder(context)
                        .setTitle(R.string.debug_flipmag_proxy_server)
                        .setView(flipmagProxyUrlEditText)
                        .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = flipmagProxyUrlEditText.getText().toString().trim().replace(" ", "");
                                prefs.edit().putString("flipmag_proxy_server", url).apply();
                                summaryChangeListener.onPreferenceChange(findPreference("flipmag_proxy_server"), url);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .setNeutralButton(R.string.use_default, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 'Use default' writes the fixed proxy address and updates the
                                // summary the same way.
                                prefs.edit().putString("flipmag_proxy_server", "http://static.service.example/reader-preview/reader").apply();
                                summaryChangeListener.onPreferenceChange(findPreference("flipmag_proxy_server"),
                                        "http://static.service.example/reader-preview/reader");
                            }
                        })
                        .setHighlightedButton(DialogInterface.BUTTON_NEUTRAL).show();
                break;

            case "adserver_baseurl":
                showAdServerUrlDialog();
                break;

            case "locale_override":
                showLocaleDialog();
                break;

            case "location_override":
                // Row 1 is checked whenever NetworkManager holds any override, not only the one
                // this picker stores.
                int checked = 0;
                if (NetworkManager.instance.locationOverride != null) {
                    checked = 1;
                }

                new FLAlertDialog.Builder(context)
                        .setTitle(R.string.location_override)
                        .setSingleChoiceItems(locationOptions, checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored key and the live NetworkManager field are updated
                                // together. No restart prompt follows this picker.
                                if (which == 0) {
                                    prefs.edit().remove("location_override").apply();
                                    NetworkManager.instance.locationOverride = null;
                                } else {
                                    prefs.edit().putString("location_override", "203.0.113.14").apply();
                                    NetworkManager.instance.locationOverride = "203.0.113.14";
                                }
                                refreshPreference("location_override");
                            }
                        }).show();
                break;

            case "override_rss_html":
                final FLEditText editText = new FLEditText(getActivity());
                // The field starts with the stored override, or empty, and the hint shows the
                // localhost fallback.
                editText.setText(prefs.getString("override_rss_html", ""));
                editText.setHint("http://localhost/template.html");
                new FLAlertDialog.Builder(context)
                        .setTitle(R.string.override_rss_html_title)
                        .setView(editText)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = editText.getText().toString().trim().replace(" ", "");
                                // An empty entry removes the key, so updateSummary falls back to
                                // the config URL.
                                if (url.isEmpty()) {
                                    prefs.edit().remove("override_rss_html").apply();
                                } else {
                                    editText.setText(url);
                                    prefs.edit().putString("override_rss_html", url).apply();
                                }

                                refreshPreference("override_rss_html");
                            }
                        })
                        .setNeutralButton(R.string.use_default, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 'Use default' puts the config URL in the field, removes the
                                // stored override and refreshes the summary.
                                editText.setText(flipboardManager.getConfigSetting().FeedTemplateHTMLURLString);
                                prefs.edit().remove("override_rss_html").apply();
                                refreshPreference("override_rss_html");
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;

            case "pref_key_crash": {
                // Throws an unchecked exception from the click callback; nothing in this method
                // catches it.
                throw new RuntimeException("Test crash");
            }

            case "pref_key_update_prompt": {
                flipboardManager.showUpdatePrompt(activity);
            }
            break;

            case "pref_key_rate_prompt": {
                flipboardManager.showRatePrompt(activity);
            }
            break;

            case "pref_key_force_section_template": {
                showSectionTemplateDialog();
            }
            break;

            case "pref_key_wipe_hints_usage": {
                // Clears cached usage events and reports how many were removed, for example
                // 'Removed 5 cached events'.
                int removedEvents = UsageManagerV1.instance.clearCachedEvents();
                activity.getToast().showMessage(R.drawable.std_flipboard, Format.format("Removed %d cached events", removedEvents));
            }
            break;
        }

        // Reached by every case that ends in break and by any key with no case.
        return false;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean consumed = false;
        switch (preference.getKey()) {
            case "fullscreen":
                // A checkbox entry delivers a Boolean, which this cast unboxes.
                if ((boolean) newValue) {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                consumed = true;
                break;
        }
        return consumed;
    }

    /**
     * Registers summaryChangeListener and runs it once with the stored string, or '' when the key
     * is unset, so the summary and side effects reflect the current value before the user acts.
     * Because prefs.getString is used, the key's stored value must be a string.
     */
    private void bindSummaryListener(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryChangeListener);
        summaryChangeListener.onPreferenceChange(preference, prefs.getString(preference.getKey(), ""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 10) {
            refreshPreference("pref_read_later");
        } else if (requestCode == 2) {
            refreshPreference("pref_content_cache");
        } else if (requestCode == 4) {
            refreshPreference("pref_muted_sources");
        }
    }

    /**
     * Registers a new observer on the watched 'contentGuide.json' and keeps both in fields; any
     * previous observer from this fragment is detached first so two never run at once. With
     * showEditionPicker true, the observer shows a one-time edition dialog. With false, it stores
     * the editions and refreshes the summary on every load until it is replaced or onDestroy
     * removes it.
     */
    private void loadContentGuide(final boolean showEditionPicker) {
        if (contentGuideFile != null) {
            contentGuideFile.removeObserver(contentGuideObserver);
        }
        contentGuideObserver = new RemoteWatchedFile.Observer() {
            @Override
            public void onFileLoaded(String filename, byte[] bytes, boolean isFresh) {
                final ConfigContentGuide contentGuide = JsonSerializationWrapper.fromJson(bytes, ConfigContentGuide.class);
                // A failed parse, or a guide without editions, logs a warning and shows the app's
                // generic error message; nothing else changes.
                if (contentGuide == null || contentGuide.editions == null) {
                    Log.defaultLog.warning("Failed to load valid content guide, it or its sections is null");
                    getString(R.string.splash_error_message);
                    FlipboardManager.showErrorMessage();
                    return;
                }

                if (showEditionPicker) {
                    // The picker observer removes itself on the first load, so the dialog appears
                    // once. The reload that follows is handled by the observer that
                    // loadContentGuide(false) installs.
                    contentGuideFile.removeObserver(contentGuideObserver);
                    flipboardManager.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A system-default placeholder is inserted at index 0 of the parsed
                            // editions list itself, shifting every server edition down by one.
                            final List<ConfigEdition> list = contentGuide.editions;
                            final ConfigEdition systemDefaultPlaceholder = new ConfigEdition();
                            systemDefaultPlaceholder.displayName = getString(R.string.system_default);
                            systemDefaultPlaceholder.language = "language_system";
                            systemDefaultPlaceholder.locale = "locale_system";
                            list.add(0, systemDefaultPlaceholder);

                            // Builds the display labels, using '' for a missing name. The checked
                            // row is the last edition flagged currentEdition; with none flagged it
                            // stays 0, the placeholder. For example, with [placeholder, US, UK]
                            // and UK flagged, index is 2.
                            String[] strings = new String[list.size()];
                            int index = 0, i = 0;
                            for (ConfigEdition edition : list) {
                                strings[i] = edition.displayName != null ? edition.displayName : "";
                                if (edition.currentEdition) {
                                    index = i;
                                }
                                i++;
                            }
                            final ConfigEdition selectedEdition = list.get(index);
                            FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context)
                                    .setTitle(R.string.content_guide_localized_editions_title);

                            builder.setSingleChoiceItems(strings, index, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Moves the current flag from the previously checked edition
                                    // to the chosen one in the in-memory list.
                                    ConfigEdition newEdition = list.get(which);
                                    selectedEdition.currentEdition = false;
                                    newEdition.currentEdition = true;

                                    // The progress dialog is tagged 'progress', and
                                    // executePendingTransactions commits it at once, so the
                                    // storing observer can find it by tag later and dismiss it.
                                    FLProgressDialogFragment progressDialogFragment = new FLProgressDialogFragment();
                                    progressDialogFragment.setMessage(R.string.updating);
                                    progressDialogFragment.show(activity.fragmentManager, "progress");
                                    activity.fragmentManager.executePendingTransactions();

                                    String language = newEdition.language;
                                    String locale = newEdition.locale;
                                    SharedPreferences.Editor editor = flipboardManager.prefs.edit();
                                    // Choosing the placeholder removes both stored keys, going
                                    // back to the system choice. Any other edition stores its
                                    // language and locale in the manager's prefs.
                                    if (language.equals("language_system") && locale.equals("locale_system")) {
                                        editor.remove("content_guide_language").remove("content_guide_locale");
                                    } else {
                                        editor.putString("content_guide_language", language).putString("content_guide_locale", locale);
                                    }
                                    editor.apply();
                                    // The reload runs while holding the lock on the manager's
                                    // remoteWatchedFiles map, and only if the guide file is
                                    // registered there.
                                    synchronized (flipboardManager.remoteWatchedFiles) {
                                        if (flipboardManager.remoteWatchedFiles.get("contentGuide.json") != null) {
                                            flipboardManager.remoteWatchedFiles.get("contentGuide.json").reload();
                                        }
                                    }
                                    // Installs the storing observer. On the next load it saves the
                                    // editions, dismisses the progress dialog, refreshes the
                                    // summary, and finishes the host when finishOnChange is set.
                                    loadContentGuide(false);
                                }
                            }).show();
                        }
                    });
                } else {
                    // Editions go to the manager on the callback's own thread; only the dialog and
                    // summary work is posted to the main thread.
                    flipboardManager.setEditions(contentGuide.editions);
                    flipboardManager.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FLProgressDialogFragment progressDialogFragment = (FLProgressDialogFragment) activity.fragmentManager.findFragmentByTag("progress");
                            if (progressDialogFragment != null) {
                                progressDialogFragment.dismiss();
                            }

                            refreshPreference("pref_international_content_guides");
                            if (finishOnChange) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(String error) {
                FlipboardActivity.log.errorf("fail loading sections.json: %s", error);
                getString(R.string.splash_error_message);
                FlipboardManager.showErrorMessage();
            }

            @Override
            public void onMaintenance(String html) {
                FlipboardActivity.log.errorf("fail loading sections.json, maintenance: %s", html);
                flipboardManager.showMaintenance();
            }
        };

        // The returned watched-file object is what removeObserver is later called on.
        contentGuideFile = flipboardManager.watchRemoteFile("contentGuide.json", contentGuideObserver);
    }

    /**
     * Picker for the API base URL. Its rows are the URLs saved in 'server_base_urls' merged with
     * defaultServerUrls, plus one custom-entry label, all sorted together. Choosing a URL stores
     * it along with the merged set and asks for a restart; row 0 opens text input for a new URL;
     * the negative button resets to the default and empties the saved set.
     */
    final void showServerUrlDialog() {
        final HashSet<String> urlSet = (HashSet<String>) prefs.getStringSet("server_base_urls", new HashSet<String>());
        urlSet.addAll(defaultServerUrls);

        String currentUrl = prefs.getString("server_baseurl",
                defaultServerBaseUrl);
        // Copying the set into an array one slot longer leaves the last slot for the custom label.
        // With 8 default URLs and 1 saved URL, the array holds 9 URLs plus the label, 10 rows.
        // After sorting, where the label lands depends on its text.
        String[] urlArray = urlSet.toArray(new String[urlSet.size() + 1]);
        urlArray[urlArray.length - 1] = getString(R.string.key_customurl_option);
        Arrays.sort(urlArray);
        final String[] items = urlArray;
        // indexOf returns -1 when the current URL is not among the rows, and then no row is
        // checked.
        int selectedIndex = Arrays.asList(items).indexOf(currentUrl);
        new FLAlertDialog.Builder(context)
                .setTitle(R.string.choose_server)
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 of the sorted array is treated as the add-URL row.
                        if (which == 0) {
                            final FLEditText textEntry = new FLEditText(context);
                            textEntry.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                            textEntry.setSingleLine(true);
                            textEntry.setHorizontallyScrolling(false);
                            textEntry.setMaxLines(Integer.MAX_VALUE);
                            textEntry.setText("https://.service.example");
                            textEntry.setSelection("https://".length());

                            new FLAlertDialog.Builder(context).setTitle(R.string.key_addurl_dialog_title)
                                    .setView(textEntry)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @SuppressWarnings("ConstantConditions")
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String value = textEntry.getText().toString();
                                            value = value.trim().replace(" ", "");

                                            // The new URL joins the saved set; the set is then
                                            // removed and rewritten, together with its size, in
                                            // one edit.
                                            HashSet<String> savedUrls = (HashSet<String>) prefs.getStringSet("server_base_urls", new HashSet<String>());
                                            savedUrls.add(value);

                                            prefs.edit().remove("server_base_urls").putStringSet("server_base_urls", savedUrls)
                                                    .putInt("server_base_urls_size", savedUrls.size()).apply();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        // Runs after both OK and Cancel and reopens the server
                                        // list, so a newly added URL shows up as a row.
                                        public void onDismiss(DialogInterface dialog) {
                                            showServerUrlDialog();
                                        }
                                    }).show();
                        } else {
                            // Stores the chosen URL and persists the merged set, so the default
                            // URLs are saved alongside custom ones. The summary is updated by hand
                            // because prefs were written directly.
                            prefs.edit().putString("server_baseurl", items[which]).putStringSet("server_base_urls", urlSet)
                                    .putInt("server_base_urls_size", urlSet.size()).apply();
                            summaryChangeListener.onPreferenceChange(findPreference("server_baseurl"),
                                    items[which]);
                            new FLAlertDialog.Builder(context)
                                    .setMessage("Restart required for settings change.")
                                    .setNegativeButton("Later", null)
                                    .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FlipboardApplication.restart(context, new Intent(context, LaunchActivity.class));
                                        }
                                    })
                                    .show();
                        }
                    }
                }).setPositiveButton(R.string.done, null)
                .setNegativeButton(R.string.resetserverurl_product_default,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resets to defaultServerBaseUrl, replaces the saved set with an
                                // empty one and a size of 0, and then asks for a restart.
                                prefs.edit().putString("server_baseurl",
                                        defaultServerBaseUrl)
                                        .putStringSet("server_base_urls", new HashSet<String>()).putInt("server_base_urls_size", 0).apply();
                                summaryChangeListener.onPreferenceChange(findPreference("server_baseurl"),
                                        defaultServerBaseUrl);
                                new FLAlertDialog.Builder(context)
                                        .setMessage("Restart required for settings change.")
                                        .setNegativeButton("Later", null)
                                        .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                FlipboardApplication.restart(context, new Intent(context, LaunchActivity.class));
                                            }
                                        })
                                        .show();
                            }
                        }).setHighlightedButton(DialogInterface.BUTTON_NEGATIVE).show();
    }

    final void showAdServerUrlDialog() {
        final HashSet<String> urlSet = (HashSet<String>) prefs.getStringSet("ad_server_base_urls", new HashSet<String>());
        urlSet.addAll(defaultAdServerUrls);

        String currentUrl = prefs.getString("adserver_baseurl", defaultAdServerUrl());
        String[] urlArray = urlSet.toArray(new String[urlSet.size() + 1]);
        urlArray[urlArray.length - 1] = getString(R.string.key_customurl_option);
        Arrays.sort(urlArray);
        final String[] items = urlArray;
        int selectedIndex = Arrays.asList(items).indexOf(currentUrl);
        new FLAlertDialog.Builder(context)
                .setTitle(R.string.choose_ad_server)
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            final FLEditText textEntry = new FLEditText(context);
                            textEntry.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                            textEntry.setSingleLine(true);
                            textEntry.setHorizontallyScrolling(false);
                            textEntry.setMaxLines(Integer.MAX_VALUE);
                            textEntry.setText("http://.service.example");
                            textEntry.setSelection("http://".length());

                            new FLAlertDialog.Builder(context).setTitle(R.string.key_addurl_dialog_title)
                                    .setView(textEntry)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @SuppressWarnings("ConstantConditions")
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String value = textEntry.getText().toString();
                                            value = value.trim().replace(" ", "");

                                            HashSet<String> savedUrls = (HashSet<String>) prefs.getStringSet("ad_server_base_urls", new HashSet<String>());
                                            savedUrls.add(value);

                                            prefs.edit().remove("ad_server_base_urls").putStringSet("ad_server_base_urls", savedUrls)
                                                    .putInt("ad_server_base_urls_size", savedUrls.size()).apply();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialog) {
                                            showAdServerUrlDialog();
                                        }
                                    }).show();
                        } else {
                            prefs.edit().putString("adserver_baseurl", items[which]).putStringSet("ad_server_base_urls", urlSet)
                                    .putInt("ad_server_base_urls_size", urlSet.size()).apply();
                            summaryChangeListener.onPreferenceChange(findPreference("adserver_baseurl"),
                                    items[which]);
                            new FLAlertDialog.Builder(context)
                                    .setMessage("Restart required for settings change.")
                                    .setNegativeButton("Later", null)
                                    .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FlipboardApplication.restart(context, new Intent(context, LaunchActivity.class));
                                        }
                                    })
                                    .show();
                        }
                    }
                }).setPositiveButton(R.string.done, null)
                .setNegativeButton(R.string.resetserverurl_product_default,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.edit().putString("adserver_baseurl",
                                        defaultAdServerUrl())
                                        .putStringSet("ad_server_base_urls", new HashSet<String>()).putInt("ad_server_base_urls_size", 0).apply();
                                summaryChangeListener.onPreferenceChange(findPreference("adserver_baseurl"),
                                        defaultAdServerUrl());
                                new FLAlertDialog.Builder(context)
                                        .setMessage("Restart required for settings change.")
                                        .setNegativeButton("Later", null)
                                        .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                FlipboardApplication.restart(context, new Intent(context, LaunchActivity.class));
                                            }
                                        })
                                        .show();
                            }
                        }).setHighlightedButton(DialogInterface.BUTTON_NEGATIVE).show();
    }

    /**
     * Shows localeOptions with the current override checked. Row 0 stays checked when nothing is
     * stored or when 'System Provided' is stored.
     */
    final void showLocaleDialog() {
        final String current = prefs.getString("locale_override", null);
        int selectedLocale = 0;

        // The scan starts at 1 because index 0 is the 'System Provided' label, not a locale value.
        for (int i = 1; i < localeOptions.length; i++) {
            if (localeOptions[i].equals(current)) {
                selectedLocale = i;
            }
        }

        final String[] options;
        // A stored value that is not in the list, such as a custom 'sv_SE', is put first as an
        // extra row so it shows as checked. options then has 19 rows, with the stored value
        // checked at 0 and 'System Provided' at 1.
        if (selectedLocale == 0 && current != null && !current.equals(localeOptions[0])) {
            options = new String[localeOptions.length + 1];
            options[0] = current;
            System.arraycopy(localeOptions, 0, options, 1, localeOptions.length);
        } else {
            options = localeOptions;
        }
        new FLAlertDialog.Builder(context)
                .setTitle(R.string.locale_override)
                .setSingleChoiceItems(options, selectedLocale, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // which indexes options, which may be the shifted 19-row array, so the
                        // label is read from options rather than from localeOptions.
                        String selectedLocale = options[which];
                        if ("Custom...".equals(selectedLocale)) {
                            // The list dialog closes before the text input opens; Cancel in the
                            // input dialog reopens the list.
                            dialog.dismiss();
                            final FLEditText editText = new FLEditText(getActivity());
                            editText.setHint("en_US");
                            editText.setText(current);

                            new FLAlertDialog.Builder(context).setTitle("Enter a locale:")
                                    .setView(editText)
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Spaces are stripped, and an empty result removes the
                                            // override, which then reads as 'System Provided'. A
                                            // restart prompt follows in both cases.
                                            String value = editText.getText().toString().trim().replace(" ", "");
                                            if (value.isEmpty()) {
                                                prefs.edit().remove("locale_override").apply();
                                            } else {
                                                prefs.edit().putString("locale_override", value).apply();
                                            }

                                            editText.setText(value);
                                            refreshPreference("locale_override");
                                            new FLAlertDialog.Builder(context)
                                                    .setMessage("Restart required for settings change.")
                                                    .setNegativeButton("Later", null)
                                                    .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            FlipboardApplication.restart(context, new Intent(context, LaunchActivity.class));
                                                        }
                                                    })
                                                    .show();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showLocaleDialog();
                                        }
                                    }).show();
                        } else {
                            // 'System Provided' removes the key. Any other row, including the
                            // prepended current value, stores its label as the override.
                            if ("System Provided".equals(selectedLocale)) {
                                prefs.edit().remove("locale_override").apply();
                            } else {
                                prefs.edit().putString("locale_override", selectedLocale).apply();
                            }
                            refreshPreference("locale_override");
                            new FLAlertDialog.Builder(context)
                                    .setMessage("Restart required for settings change.")
                                    .setNegativeButton("Later", null)
                                    .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FlipboardApplication.restart(context, new Intent(context, LaunchActivity.class));
                                        }
                                    })
                                    .show();
                        }
                    }
                }).show();
    }

    /**
     * Lists 'Not forced' followed by the names of the application's sectionPageTemplates, so row n
     * maps to template n-1. With three templates there are four rows, and row 2 selects the
     * template at index 1. The choice goes into the static forcedSectionTemplate, not into prefs.
     */
    private void showSectionTemplateDialog() {
        String names[] = new String[FlipboardApplication.instance.sectionPageTemplates.size() + 1];
        names[0] = "Not forced";
        List<SectionPageTemplate> sectionPageTemplates = FlipboardApplication.instance.sectionPageTemplates;
        for (int i = 0; i < sectionPageTemplates.size(); i++) {
            names[i + 1] = sectionPageTemplates.get(i).name;
        }

        new FLAlertDialog.Builder(context)
                .setTitle(R.string.force_section_template)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            forcedSectionTemplate = null;
                        } else {
                            forcedSectionTemplate = FlipboardApplication.instance.sectionPageTemplates.get(which - 1);
                        }

                        refreshPreference("pref_key_force_section_template");
                    }
                }).show();
    }

    /**
     * Debug builds default to the preview ad host, other builds to the other listed ad host. This
     * value is used when seeding, matching and resetting the ad server URL.
     */
    public static String defaultAdServerUrl() {
        return FlipboardManager.instance.debugBuild ? "https://ads-preview.service.example" : "https://ads.service.example";
    }
}
