package flipboard.settings;

/** Stands for the settings class of the "example" service, which FLPreferenceFragment looks up by name. */
public class Example {
}
