package flipboard.settings;

/** Stands for the settings class of the app's own service, which the settings screen passes over. */
public class Flipboard {
}
