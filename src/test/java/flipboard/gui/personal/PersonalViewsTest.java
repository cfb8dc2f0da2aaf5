/*
 * Drives two personal-tab views inside a Robolectric activity and checks what they show and which
 * activity their buttons start. The profile test first runs with the signed-out user. It then
 * loads the example user, waits for cover items and for the user object to report a reload, and
 * only then inflates a fresh profile so it reads the loaded account. The empty-state test switches
 * one view between two filters and reads the started intent after each click.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.ExampleUser;
import flipboard.app.Views;
import flipboard.app.Wait;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalViewsTest {
    @Test
    public void userProfileShowsTheAccountAndItsButtonOpensSignInWithoutOne() {
        // The user must be ready before inflating, so the first profile reads a settled signed-out
        // state, in which its button leads to sign-in.
        Wait.until(() -> FlipboardManager.instance.user.isReady());
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class).setup().get();
        ((UserProfile) View.inflate(activity, flipboard.app.R.layout.user_profile, null)).actionButton.performClick();
        // getNextStartedActivity removes the intent it returns, so each check consumes one start,
        // and a later null means nothing new was started.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("flipboard", signIn.getStringExtra("service"));

        ExampleUser.load();
        FlipboardManager.instance.user.coverSection.fetchNew(false);
        Wait.until(() -> !FlipboardManager.instance.user.coverSection.items.isEmpty());
        // A one-element array lets the observer lambda set a flag that Wait can poll, since
        // lambdas capture only effectively final locals.
        boolean[] reloaded = {false};
        FlipboardManager.instance.user.addObserver((user, message, arg) -> reloaded[0] = true);
        FlipboardManager.instance.loadUser();
        Wait.until(() -> reloaded[0]);
        // A new profile is inflated here because the first one was built before the example user
        // was loaded.
        UserProfile profile = (UserProfile) View.inflate(activity, flipboard.app.R.layout.user_profile, null);
        assertEquals("Robin Reader", profile.nameLabel.getText().toString());
        // The description line is the handle, a space, then the account's description; the null
        // case below shows the space stays when the description is gone.
        assertEquals("@robin Reads everything.", profile.descriptionText.getText().toString());
        Wait.until(() -> profile.backgroundImage.getDrawable() != null);

        profile.actionButton.performClick();
        // With an account present the button starts no activity, so the queue of started intents
        // is empty.
        assertNull(shadowOf(activity).getNextStartedActivity());

        FlipboardManager.instance.user.getAccount("flipboard").userInfo.description = null;
        // Re-reads the account after its description is cleared, to check the null case keeps only
        // the handle and its trailing space.
        profile.updateProfile();
        assertEquals("@robin ", profile.descriptionText.getText().toString());
    }

    @Test
    public void tocEmptyStateShowsTopicsOrPeopleAndItsButtonOpensThePicker() {
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class).setup().get();
        TocSubEmptyStateView view = (TocSubEmptyStateView) View.inflate(activity, flipboard.app.R.layout.toc_sub_empty_state, null);
        // The filter chooses both the texts shown and where the button leads.
        view.setFilter(TocDrawerListFragment.Filter.TOPICS);
        assertTrue(Views.texts(view).containsAll(java.util.List.of("No topics yet", "Follow topics to see them here.", "Find Topics")));
        view.actionButton.performClick();
        // The extra is read with 0 as default, so a missing fragment_type fails the equality check
        // rather than throwing.
        assertEquals(11, shadowOf(activity).getNextStartedActivity().getIntExtra("fragment_type", 0));

        view.setFilter(TocDrawerListFragment.Filter.PEOPLE);
        assertTrue(Views.texts(view).containsAll(java.util.List.of("Not following anyone yet", "Find Authors")));
        // For the people filter the background image is clicked instead of the button, checking it
        // opens the same picker with the button's label as title.
        view.backgroundImage.performClick();
        Intent people = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, people.getIntExtra("fragment_type", 0));
        assertEquals("Find Authors", people.getStringExtra("fragment_title"));
    }
}
