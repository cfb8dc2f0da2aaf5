package flipboard.activities;

/** Signs a new user up. */
public class CreateAccountActivity extends FlipboardActivity {
}
