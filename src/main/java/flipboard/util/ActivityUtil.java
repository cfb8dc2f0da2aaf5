package flipboard.util;

/** Opens the app's screens. */
public class ActivityUtil {
}
