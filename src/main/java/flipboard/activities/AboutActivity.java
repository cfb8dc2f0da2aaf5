package flipboard.activities;

/** Shows what the app is: its name and version. */
public class AboutActivity extends FlipboardActivity {
}
