package flipboard.activities;

/** Lists the authors and topics the user muted. */
public class MuteActivity extends FlipboardActivity {
}
