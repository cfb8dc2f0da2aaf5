/*
 * Builds texts for the user by filling a format resource with the service's name; the methods
 * differ only in which resource they pick.
 */
package flipboard.gui;

import android.content.Context;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.util.Format;

/** The texts of the social actions, worded for a service. */
public class SocialFormatter {
    public static String getLikeLoginMessage(Context context, ConfigService service) {
        return Format.format(context.getString(R.string.login_to_like_message_format), service.getName());
    }

    public static String getShareLoginMessage(Context context, ConfigService service) {
        return Format.format(context.getString(R.string.login_to_share_message_format), service.getName());
    }

    /**
     * When liking is true, like_failed_format is used; when false, unlike_failed_format is used.
     * Either way the service name fills the placeholder.
     */
    public static String getLikeFailureMessage(Context context, ConfigService service, boolean liking) {
        return Format.format(context.getString(liking ? R.string.like_failed_format : R.string.unlike_failed_format), service.getName());
    }
}
