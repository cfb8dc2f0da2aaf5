/*
 * Robolectric tests that drive the issue-report screen from the form through the tracker's answer.
 * setUp waits for the user's two sections and points the issue-tracker preference at the test
 * server. It also copies a real PNG into a temp file that acts as the screenshot. open() launches
 * the screen with that file and a feed id, send() fills the form and taps Send, and
 * waitForResult() waits for the dialog that follows the progress dialog. Each test then checks
 * what the server recorded, the clipboard, the share intent or the saved addresses, all through
 * the shared FlipboardManager singleton and its prefs.
 */
package flipboard.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import flipboard.app.CurrentManager;
import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.app.Views;
import flipboard.app.Wait;
import flipboard.gui.FLToast;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The issue-report screen with the content server and its issue-tracker stand-in running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the screenshot preview from its file
public class ReportIssueActivityTest {
    /**
     * Shared singleton, so preferences and user state written by one step are what the activity
     * reads in the next.
     */
    final FlipboardManager fm = FlipboardManager.instance;
    /**
     * Set in setUp, but the item-menu test replaces it with the file the menu captured, so the
     * byte comparison against the attachment uses the file actually sent.
     */
    File screenshot;

    @Before
    public void setUp() throws Exception {
        // The user loads asynchronously, and the news section used by feed ids and the item-menu
        // test must exist first.
        Wait.until(() -> fm.user.sections.size() == 2);
        // Reports go to the test server's tracker routes rather than the default base URL.
        fm.prefs.edit().putString("issue_tracker_baseurl", TestFlipboardApplication.server.url()).commit();
        // Makes the shadowed environment report external storage as mounted for the activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The temp file already exists once created, which is why the copy below needs
        // REPLACE_EXISTING; without it Files.copy throws FileAlreadyExistsException.
        screenshot = File.createTempFile("shot", ".png");
        screenshot.deleteOnExit();
        // Real PNG bytes let the NATIVE graphics mode decode a preview drawable, and give the
        // upload a non-empty attachment to compare.
        Files.copy(new File("src/main/res/drawable/action_bar_back.png").toPath(), screenshot.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    ReportIssueActivity open() {
        // The feed_id extra is what later shows up in the issue's feedId field.
        Intent intent = new Intent().putExtra(ReportIssueActivity.screenshotFileKey, screenshot).putExtra("feed_id", "flipboard/topic%2Fnews");
        // setup() runs the activity through create, start, resume and visible, so its views and
        // preference-based defaults are ready on return.
        return Robolectric.buildActivity(ReportIssueActivity.class, intent).setup().get();
    }

    /**
     * Each form block is a ViewGroup whose child at index 1 is the spinner; a different layout
     * would make the cast throw.
     */
    static String selected(ReportIssueActivity activity, int block) {
        Spinner spinner = (Spinner) ((ViewGroup) activity.findViewById(block)).getChildAt(1);
        return spinner.getSelectedItem().toString();
    }

    /** Fills the form and taps the action bar's send item. */
    static void send(ReportIssueActivity activity, String email, String title) {
        activity.emailField.setText(email);
        // The description block's first child is its EditText, and the fixed text "Covers overlap"
        // is what the tracker test expects as description.
        activity.titleField.setText(title);
        ((EditText) ((ViewGroup) activity.findViewById(R.id.description)).getChildAt(0)).setText("Covers overlap");
        ArrayList<View> found = new ArrayList<>();
        // The send item is located by its content description inside the action bar; get(0) throws
        // if no such item exists.
        activity.findViewById(R.id.action_bar).findViewsWithText(found, "Send Report", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    static AlertDialog waitForResult(ReportIssueActivity activity) {
        // The progress dialog is also an AlertDialog seen by ShadowAlertDialog, so the wait skips
        // it and needs the latest dialog to be showing.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != activity.progressDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the shown row that holds the text. */
    static void tap(ListView list, String text) {
        // Only rows currently attached are searched; the adapter position is the first visible
        // position plus the child index, and every matching row is clicked since there is no
        // break.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Views.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
            }
        }
        // Idling the main looper runs the work that the item click posts, such as finishing or
        // starting another activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithSavedAddressAndDefaults() {
        // A saved address in this preference set prefills the email field.
        fm.prefs.edit().putStringSet("report_issue_previously_email", Set.of("amy@example.com")).commit();
        ReportIssueActivity activity = open();
        assertEquals("amy@example.com", activity.emailField.getText().toString());
        assertEquals("Android", selected(activity, R.id.component));
        assertEquals("Normal", selected(activity, R.id.priority));
        assertEquals(Locale.getDefault().getDisplayName(), selected(activity, R.id.locale));
        assertNotNull(((ImageView) activity.findViewById(R.id.screenshot)).getDrawable());
        // A launch with no screenshot or feed id but project_type "AML" preselects the matching
        // component.
        activity = Robolectric.buildActivity(ReportIssueActivity.class, new Intent().putExtra("project_type", "AML")).setup().get();
        assertEquals("Article Markup (AML)", selected(activity, R.id.component));
    }

    @Test
    public void offersTheFlipboardAccountAddressWhenNoneSaved() {
        // The seeded user has a flipboard account with an email and no saved report addresses;
        // loadUser re-fetches it and the wait for uid "7" confirms the swap.
        TestFlipboardApplication.server.seedUser("{\"uid\":\"7\",\"accounts\":[{\"service\":\"flipboard\",\"userInfo\":{\"email\":\"me@flipboard.example\"}}]}");
        fm.loadUser();
        Wait.until(() -> "7".equals(fm.user.uid));
        ReportIssueActivity activity = open();
        // With nothing saved the field stays empty, and the account address is only offered as the
        // first autocomplete suggestion.
        assertEquals("", activity.emailField.getText().toString());
        assertEquals("me@flipboard.example", activity.emailField.getAdapter().getItem(0));
    }

    @Test
    public void emptyEmailShowsErrorAndSendsNothing() {
        ReportIssueActivity activity = open();
        // An address of only spaces counts as missing: a toast appears, no progress dialog opens,
        // and no address is saved.
        send(activity, "  ", "Crash");
        assertEquals(activity.getString(R.string.report_issue_missing_email_message), ((FLToast) ShadowToast.getLatestToast()).getText());
        assertFalse(activity.progressDialog.isShowing());
        assertFalse(fm.prefs.contains("report_issue_previously_email"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportABugFromTheItemMenuFilesTheIssueAndCopiesItsLink() throws Exception {
        CurrentManager.set(SocialHelper.class, "manager");
        Section news = fm.user.getSection("flipboard/topic%2Fnews");
        // Opens the news section as its own intent would, then waits until the pager has a page so
        // a current item exists.
        SectionTabletActivity screen = Robolectric.buildActivity(SectionTabletActivity.class, news.createIntent(fm.appContext, null)).setup().get();
        Wait.until(() -> screen.pager.getChildCount() > 0);
        FeedItem item = news.items.get(screen.pager.getCurrentItem());
        // Long-press, Share and then the "Report a Bug" row; this starts ReportIssueActivity
        // instead of opening it directly.
        tap(ItemShareOptionsFragmentTest.list(SectionTabletActivityTest.share(screen)), "Report a Bug");
        // The started intent carries a freshly captured screenshot file, which is adopted so the
        // attachment comparison below uses it.
        Intent report = shadowOf(screen).getNextStartedActivity();
        screenshot = (File) report.getSerializableExtra(ReportIssueActivity.screenshotFileKey);
        ReportIssueActivity activity = Robolectric.buildActivity(ReportIssueActivity.class, report).setup().get();
        send(activity, "mchen@example.com", "Covers overlap on rotate");
        AlertDialog result = waitForResult(activity);
        // The result dialog shows the new id, the reporter and the three follow-up rows.
        assertTrue(Views.texts(result.getWindow().getDecorView()).containsAll(List.of("Created issue with id AND-413 as user mchen", "Copy Link", "Email", "Done")));

        Map<String, Object> issue = TestFlipboardApplication.server.tracker.issue("AND-413");
        Map<String, Object> fields = (Map<String, Object>) issue.get("fields");
        assertEquals("Covers overlap on rotate", fields.get("summary"));
        assertEquals("Covers overlap", fields.get("description"));
        // Type, priority and reproducibility arrive as the tracker's id strings for the form's
        // untouched selections, not as display names.
        assertEquals("1", fields.get("issuetype"));
        assertEquals("6", fields.get("priority"));
        assertEquals("10920", fields.get("reproducibility"));
        assertEquals(Locale.getDefault().toString(), fields.get("locale"));
        assertEquals("mchen", fields.get("reporter"));
        assertEquals("flipboard/topic%2Fnews", fields.get("feedId"));
        // itemData holds the current item serialized as JSON, so its id appears quoted inside.
        assertTrue(fields.get("itemData").toString().contains("\"id\":\"" + item.id));
        List<Map<String, Object>> attachments = (List<Map<String, Object>>) issue.get("attachments");
        // The first attachment must be the screenshot byte for byte.
        assertArrayEquals(Files.readAllBytes(screenshot.toPath()), (byte[]) attachments.get(0).get("content"));

        // Copy Link puts the browse URL for the new id on the clipboard and finishes the activity.
        tap(result.getListView(), "Copy Link");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://tracker.example/browse/AND-413", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(activity.isFinishing());

        // The used address is kept first in the user state on the server, and the next report starts with it.
        fm.user.userState = null;
        // userState was cleared, so the loop reloads only until it reappears; the address checked
        // below must therefore have come back from the server.
        Wait.until(() -> {
            if (fm.user.userState == null) {
                fm.loadUser();
            }
            return fm.user.userState != null;
        });
        assertEquals("mchen@example.com", fm.user.userState.state.data.emailsForBugReporting.get(0));
        // A fresh report screen picks the most recent address first.
        assertEquals("mchen@example.com", open().emailField.getText().toString());
    }

    @Test
    public void secondReportGetsNextIdAndEmailsItsLink() {
        // Within one test the tracker numbers issues in order, so the first report takes AND-413
        // and the second AND-414.
        ReportIssueActivity activity = open();
        send(activity, "someone@example.com", "First");
        waitForResult(activity);
        activity = open();
        send(activity, "someone@example.com", "Second");
        AlertDialog result = waitForResult(activity);
        assertEquals("Created issue with id AND-414 as user jira-bot", shadowOf(result).getMessage().toString());

        // Email starts a chooser that wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        tap(result.getListView(), "Email");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The subject is "[JIRA](id) title", and the body is the title, a newline, and the browse
        // URL.
        assertEquals("[JIRA](AND-414) Second", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Second\nhttps://tracker.example/browse/AND-414", email.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment is screenshotCopy, not the original screenshot, and it must hold data.
        assertEquals(Uri.fromFile(activity.screenshotCopy), email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.screenshotCopy.length() > 0);
    }

    @Test
    public void trackerErrorsAreShown() {
        ReportIssueActivity activity = open();
        // A blank title is sent anyway; the tracker's rejection text is shown in successDialog,
        // the same dialog used for success.
        send(activity, "mchen@example.com", " ");
        waitForResult(activity);
        assertEquals("You must specify a summary of the issue.", shadowOf(activity.successDialog).getMessage().toString());

        // Nothing listens on port 1, so the connection is refused and the exception name appears
        // in the dialog.
        fm.prefs.edit().putString("issue_tracker_baseurl", "http://localhost:1").commit();
        activity = open();
        send(activity, "mchen@example.com", "Crash");
        waitForResult(activity);
        assertTrue(shadowOf(activity.successDialog).getMessage().toString().contains("ConnectException"));
    }

    @Test
    public void screenshotThatCannotBeReadStillFilesTheIssue() {
        ReportIssueActivity activity = open();
        // The file is deleted after the preview has loaded, so only the upload fails to read it.
        screenshot.delete();
        send(activity, "mchen@example.com", "Crash");
        AlertDialog result = waitForResult(activity);
        // The issue is still created, and the failure is appended to the message as the exception.
        assertTrue(shadowOf(result).getMessage().toString().startsWith("Created issue with id AND-413 as user mchen. No screenshot uploaded because java.io.FileNotFoundException"));
        tap(result.getListView(), "Done");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeDiscarding() {
        ReportIssueActivity activity = open();
        ArrayList<View> home = new ArrayList<>();
        // The home item is found by its "Back" content description.
        activity.findViewById(R.id.action_bar).findViewsWithText(home, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        home.get(0).performClick();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(discard.isShowing());
        // The discard prompt holds the activity open until it is confirmed.
        assertFalse(activity.isFinishing());
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing is posted, so the looper must run before isFinishing turns true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
