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
}
