package flipboard.activities;

/** Signs in to the service of the intent's "service"; the first commit shows nothing of it. */
public class ServiceLoginActivity extends FlipboardActivity {
}
