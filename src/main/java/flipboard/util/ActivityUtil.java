/*
 * Static helpers that build intents for the app's screens, add the extras each screen is given,
 * and start them from the caller's context or activity. They hold no state. Settings screens are
 * the one case where a result is routed back, through the settings fragment.
 */
package flipboard.util;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.SettingsActivity;
import flipboard.activities.UserListActivity;
import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;

/** Opens the app's screens. */
public class ActivityUtil {
    /**
     * Opens one section of the settings (see FLPreferenceFragment: 0 general ... 6 logs). Opened
     * from a settings screen, that screen hears the result, under its own section as request code.
     */
    public static void showSettingsSection(Context context, int section) {
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("pref_section_key", section);
        // Inside a settings screen, the fragment tagged "settings" starts the child, so that
        // fragment's onActivityResult receives the result. The request code comes from the
        // fragment's own "pref_section_key" argument: opening section 3 from section 0 uses
        // request code 0.
        if (context instanceof SettingsActivity) {
            Fragment settings = ((SettingsActivity) context).getFragmentManager().findFragmentByTag("settings");
            settings.startActivityForResult(intent, settings.getArguments().getInt("pref_section_key"));
        } else {
            // Any other context just starts the screen, and nothing hears a result.
            context.startActivity(intent);
        }
    }

    /** Opens a section, telling where it was opened from. */
    public static void openSection(FlipboardActivity activity, Section section, String from) {
        Bundle extras = new Bundle();
        // The source travels in the extras bundle that section.createIntent builds the intent
        // from.
        extras.putString("source", from);
        activity.startActivity(section.createIntent(activity, extras));
    }

    /** Opens the search for people to follow, for the user. */
    public static void showFindFriends(Context context, String uid, UsageEvent.FollowFrom from) {
        Intent intent = GenericFragmentActivity.createIntent(context, context.getString(R.string.profile_find_friends), 5);
        intent.putExtra("uid", uid);
        // The enum is passed by its name, as a plain string.
        intent.putExtra("from", from.name());
        context.startActivity(intent);
    }

    /** Opens the list of the user's followers, under the user's name. */
    public static void showFollowers(FlipboardActivity activity, String uid, String name, int count) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("title", name);
        intent.putExtra("count", count);
        activity.startActivity(intent);
    }

    /** Opens the articles the user has flipped: the user's own profile section. */
    public static void showArticles(FlipboardActivity activity) {
        Intent intent = new Intent(activity, SectionTabletActivity.class);
        // The slash after "user" is already percent-encoded in the literal, so uid 42 gives the
        // sid "flipboard/user%2F42". The manager's user must be set.
        intent.putExtra("sid", "flipboard/user%2F" + activity.flipboardManager.user.uid);
        activity.startActivity(intent);
    }

    /** Opens the app's sign-in to make a new account, telling where from. */
    public static void startCreateAccount(FlipboardActivity activity, String from) {
        Intent intent = new Intent(activity, ServiceLoginActivity.class);
        intent.putExtra("service", "flipboard");
        intent.putExtra("create_account", true);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /** Opens a folder (a page of the index) of a service. */
    public static void openServiceFolder(Context context, ConfigService service, String pageKey, String title) {
        // The screen gets the service only by its id, with pageKey choosing the page within it.
        Intent intent = GenericFragmentActivity.createIntent(context, title, GenericFragmentActivity.TYPE_SERVICE_LIST);
        intent.putExtra("service_id", service.id);
        intent.putExtra("pageKey", pageKey);
        context.startActivity(intent);
    }

    /** Opens the settings screen. */
    public static void showSettings(Context context) {
        // Shares the result routing of showSettingsSection, so when called from a settings screen
        // the result goes back to its fragment.
        showSettingsSection(context, 0);
    }
}
