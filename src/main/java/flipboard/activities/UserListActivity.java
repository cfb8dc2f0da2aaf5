package flipboard.activities;

/** Lists a user's followers; the first commit shows nothing of it. */
public class UserListActivity extends FlipboardActivity {
}
