package flipboard.activities;

/** Writes a post about an item to a service (the compose screen). */
public class ComposeActivity extends FlipboardActivity {
}
