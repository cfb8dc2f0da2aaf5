package flipboard.activities;

/** The app's first screen, started when the app starts or restarts. */
public class LaunchActivity extends FlipboardActivity {
}
