package flipboard.activities;

/** Signs in to the service of the intent's "service". */
public class ServiceLoginActivity extends FlipboardActivity {
}
