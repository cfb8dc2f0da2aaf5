package flipboard.settings;

/** The group of Facebook settings (such as whether likes are shared there too); see Settings.getPrefsFor. */
public class Facebook {
}
