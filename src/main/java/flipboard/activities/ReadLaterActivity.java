package flipboard.activities;

/** Logs the user in to a read-later service. */
public class ReadLaterActivity extends FlipboardActivity {
}
