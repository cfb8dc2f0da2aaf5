package flipboard.activities;

/** The settings of one signed-in service account. */
public class ServiceSettingsActivity extends FlipboardActivity {
}
