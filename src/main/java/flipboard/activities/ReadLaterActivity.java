package flipboard.activities;

/** Lists the read-later services to sign in to or out of. */
public class ReadLaterActivity extends FlipboardActivity {
}
