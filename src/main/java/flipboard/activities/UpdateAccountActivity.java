package flipboard.activities;

/** Edits the signed-in user's profile. */
public class UpdateAccountActivity extends FlipboardActivity {
}
