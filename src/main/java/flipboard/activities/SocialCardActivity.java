package flipboard.activities;

/** Shows an item's social card (likes, comments, shares). */
public class SocialCardActivity extends FlipboardActivity {
}
