package flipboard.activities;

/** Signs a user in. */
public class LoginActivity extends FlipboardActivity {
}
