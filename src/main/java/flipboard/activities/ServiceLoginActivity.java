package flipboard.activities;

/** Logs the user in to a service (its id in the "service" extra). */
public class ServiceLoginActivity extends FlipboardActivity {
}
