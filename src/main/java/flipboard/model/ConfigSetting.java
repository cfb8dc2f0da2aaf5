/*
 * A plain holder for the app-wide settings in config.json. Each public field maps one setting, and
 * none is checked or defaulted here, so settings that are absent stay null or false.
 */
package flipboard.model;

import java.util.List;
import java.util.Map;

/** The app's settings from the content server's config.json. */
public class ConfigSetting {
    public String AppDownloadURL;
    /** A/B tests this install takes part in, test id to group. */
    public Map<String, String> ActiveTests;
    /** The services the app works with. */
    public List<ConfigService> services;
    /** The names of the push notification settings a user can switch, in the order shown. */
    public List<String> PushNotificationSettings;
    /** The title shown for each push notification setting, by its name. */
    public Map<String, String> PushNotificationSettingTitles;
    /** The URL of the HTML template that RSS items are shown in. */
    public String FeedTemplateHTMLURLString;
    /**
     * Both flags are false unless the config sets them.
     */
    public boolean DisablePeerToPeerSharing;
    public boolean GoogleReaderDisabled;
}
