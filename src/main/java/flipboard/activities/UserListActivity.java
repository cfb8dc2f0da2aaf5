package flipboard.activities;

/** Lists a user's followers. */
public class UserListActivity extends FlipboardActivity {
}
