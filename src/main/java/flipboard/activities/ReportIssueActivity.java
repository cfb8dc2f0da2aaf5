/*
 * Builds a form for filing an issue report and sends it. onCreate reads optional extras
 * (screenshot, project type, feed and item context), fills the email field from the user's synced
 * bug-report emails or a stored preference set, and sets up the spinners and dialogs. sendIssue
 * copies the screenshot, checks the email, shows a progress dialog and submits a user search whose
 * callback creates the issue; the most recent email is then moved to the front and saved. Results
 * arrive through the observer and reach showIssueDialog, which shows an action list at once or
 * defers it to onActivityReady when the activity is not active.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$HomeButtonStyle;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateIssueCallback;
import flipboard.service.FlipboardManager$SearchUserRequest;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User$SetBugReportingEmails;
import flipboard.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Collects an issue report (reporter email, title, description, component, type, priority,
 * reproducibility, locale and an optional screenshot) and submits it. Results come back through
 * ReportIssueActivity$IssueObserver and are shown in dialogs.
 */
public class ReportIssueActivity extends FlipboardActivity {

    static final Log log = Log.getLog("report issue");
    /**
     * Counter for fresh view ids. The included layouts reuse child ids such as edit_text and
     * spinner, so each field gets a distinct id here; Android keys saved view state by id.
     */
    private int nextViewId = 234239;
    /**
     * Set by markIssueCreated when the observer's onIssueCreated runs. sendIssue finishes the activity
     * if it is already true.
     */
    boolean issueCreated;
    /**
     * Extras key under which onCreate expects a File holding the screenshot to preview and attach.
     */
    public static String screenshotFileKey = "screenshot_file";

    public final String jiraBaseUrl = "https://tracker.example/browse/";

    EditText titleField;
    AutoCompleteTextView emailField;
    /**
     * Shown from sendIssue until a result dialog replaces it.
     */
    FLProgressDialog progressDialog;
    AlertDialog successDialog;
    private AlertDialog discardDialog;
    /**
     * Reused for every result: onCreate sets only its title, and showActionsDialog adds the items
     * for each issue id.
     */
    FLAlertDialog.Builder resultDialogBuilder;
    private File screenshot;
    /**
     * Temporary copy made by sendIssue in the external cache directory; it stays null if storage
     * is not mounted, there is no screenshot, or creating the file fails.
     */
    File screenshotCopy;

    private Spinner componentSpinner;

    private Spinner issueTypeSpinner;
    private Spinner prioritySpinner;
    private Spinner reproducibilitySpinner;
    private Spinner localeSpinner;
    private EditText descriptionField;

    /**
     * The six context strings below come from extras and are passed unchanged to the create-issue
     * callback; each is null when its extra, or the whole extras bundle, is absent.
     */
    private String partnerId;
    private String amlUrl;
    private String feedId;
    private String feedData;
    private String itemData;
    private String sourceUrl;

    private User user;
    /**
     * Email suggestions: either the list held in the user's state or a copy of the preference set,
     * with the latest used address moved to index 0 by sendIssue.
     */
    private List<String> emailAddresses;
    /**
     * A result that arrived while the activity was not active; onActivityReady runs it once and
     * clears it.
     */
    private Runnable pendingAction;

    /**
     * Static bridges let the listener classes reach private members and fields of this activity.
     */
    static void showActionsDialog(ReportIssueActivity activity, FLAlertDialog.Builder builder, String issueId) {
        activity.showActionsDialog(builder, issueId);
    }

    static void leaveWithoutAsking(ReportIssueActivity activity) {
        activity.superOnBackPressed();
    }

    /**
     * Always returns true after setting the flag.
     */
    static boolean markIssueCreated(ReportIssueActivity activity) {
        activity.issueCreated = true;
        return true;
    }

    static void leaveAfterLinkCopied(ReportIssueActivity activity) {
        activity.superOnBackPressed();
    }

    static void leaveOnDone(ReportIssueActivity activity) {
        activity.superOnBackPressed();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        // If the base onCreate has already ended the activity, the UI is not built at all.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.report_issue_activity);
        defaultSettingsEnabled = false;
        final boolean isAMLReport;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            screenshot = (File) extras.get(screenshotFileKey);

            String projectType = extras.getString("project_type");
            // equals on the literal gives false for a missing project_type, so only an explicit
            // "AML" preselects the AML component.
            isAMLReport = "AML".equals(projectType);
            partnerId = extras.getString("flipmag_partner_id");
            amlUrl = extras.getString("aml_url");
            feedId = extras.getString("feed_id");
            feedData = extras.getString("feed_data");
            itemData = extras.getString("item_data");
            sourceUrl = extras.getString("source_url");
        } else {
            isAMLReport = false;
        }

        FLActionBar actionBar = (FLActionBar) findViewById(R.id.action_bar);
        actionBar.setupHomeButton(true, FLActionBar$HomeButtonStyle.INVERTED, false); {
            FLActionBarMenu actionBarMenu = new FLActionBarMenu(this);

            FLActionBarMenuItem sendItem = actionBarMenu.addItem(R.string.action_send_report).withIcon(android.R.drawable.ic_menu_upload);
            sendItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Tapping the send icon goes through the send listener; the public sendIssue(View) is
            // the method that does the work.
            sendItem.clickHandler = new ReportIssueActivity$SendClickListener(this);
            actionBar.setMenu(actionBarMenu);
        }

        View emailView = findViewById(R.id.email);
        TextView emailTitle = (TextView) emailView.findViewById(R.id.title);
        emailField = (AutoCompleteTextView) emailView.findViewById(R.id.edit_text);
        emailField.setHint(R.string.register_prompt_email_hint);
        user = FlipboardManager.instance.user;
        // Synced state wins; the stored set is used only when there is no user state or it has no
        // list. A set read from preferences is copied into a TreeSet first, so it comes back in
        // sorted order: {"b@x","a@x"} becomes [a@x, b@x] and the field is pre-filled with a@x.
        emailAddresses = user.userState != null ? user.userState.state.data.emailsForBugReporting : null;
        if (emailAddresses == null) {
            emailAddresses = new ArrayList<String>(flipboardManager.prefs.getStringSet("report_issue_previously_email", new TreeSet<String>()));
        }
        // When there are no saved emails, the field stays empty and the account address, if added,
        // is offered only as a dropdown suggestion; onAttachedToWindow opens that dropdown.
        if (emailAddresses.isEmpty()) {
            // Suggest the e-mail of the flipboard account when it is a flipboard address
            Account flipboardAccount = flipboardManager.user.getAccount("flipboard");
            if (flipboardAccount != null) {
                String address = flipboardAccount.userInfo.email;
                if (address != null && address.contains("flipboard")) {
                    emailAddresses.add(flipboardAccount.userInfo.email);
                }
            }
        } else {
            // Pre-fills with index 0, which for the synced list is the address sendIssue last
            // moved to the front.
            emailField.setText(emailAddresses.iterator().next());
        }
        // Removes every null entry, not just the first, before the adapter gets its copy.
        emailAddresses.removeAll(Collections.singleton(null));
        ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_item,
                new ArrayList<String>(emailAddresses));
        emailField.setAdapter(emailAdapter);
        emailField.setThreshold(0);

        emailField.setId(nextViewId++);
        emailField.setOnClickListener(new ReportIssueActivity$EmailClickListener(this));

        emailTitle.setText(R.string.register_prompt_email_title);

        View titleView = findViewById(R.id.title_zone);
        titleField = (EditText) titleView.findViewById(R.id.edit_text);
        titleField.setId(nextViewId++);

        View descView = findViewById(R.id.description);
        descriptionField = (EditText) descView.findViewById(R.id.edit_text);
        descriptionField.setId(nextViewId++);

        View componentView = findViewById(R.id.component);
        TextView componentTitle = (TextView) componentView.findViewById(R.id.title);
        componentTitle.setText(R.string.component_title);
        componentSpinner = (Spinner) componentView.findViewById(R.id.spinner);
        componentSpinner.setId(nextViewId++);
        // Each item pairs a label with the code sent as the component; sendIssue reads the value
        // of the selected item.
        ArrayAdapter<ReportIssueActivity$SpinnerItem> componentSpinnerArrayAdapter = new ArrayAdapter<ReportIssueActivity$SpinnerItem>(this, R.layout.spn_light_item, new ReportIssueActivity$SpinnerItem[]{
                new ReportIssueActivity$SpinnerItem(this, "Android", "AND"),
                new ReportIssueActivity$SpinnerItem(this, "Home Feed content", "HF"),
                new ReportIssueActivity$SpinnerItem(this, "Article Markup (AML)", "AML"),
                new ReportIssueActivity$SpinnerItem(this, "Flipmag templates (FLM)", "FLM"),
                new ReportIssueActivity$SpinnerItem(this, "Localization (LOC)", "LOC"),
                new ReportIssueActivity$SpinnerItem(this, "Platform (PLAT)", "PLAT"),
        });
        componentSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        componentSpinner.setAdapter(componentSpinnerArrayAdapter);
        if (isAMLReport) {
            // Selection is by position: index 2 is the "Article Markup (AML)" entry, so reordering
            // this array changes what an AML report preselects.
            componentSpinner.setSelection(2);
        }

        View typeView = findViewById(R.id.type);
        TextView typeTitle = (TextView) typeView.findViewById(R.id.title);
        typeTitle.setText(R.string.jira_issue_type_title);

        issueTypeSpinner = (Spinner) typeView.findViewById(R.id.spinner);
        issueTypeSpinner.setId(nextViewId++);
        ArrayAdapter<ReportIssueActivity$SpinnerItem> issueTypeSpinnerArrayAdapter = new ArrayAdapter<ReportIssueActivity$SpinnerItem>(this, R.layout.spn_light_item, new ReportIssueActivity$SpinnerItem[]{
                new ReportIssueActivity$SpinnerItem(this, "Bug", "1"),
                new ReportIssueActivity$SpinnerItem(this, "Improvement", "4"),
        });
        issueTypeSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        issueTypeSpinner.setAdapter(issueTypeSpinnerArrayAdapter);

        View priorityView = findViewById(R.id.priority);
        TextView priorityTitle = (TextView) priorityView.findViewById(R.id.title);
        priorityTitle.setText("Priority");

        prioritySpinner = (Spinner) priorityView.findViewById(R.id.spinner);
        prioritySpinner.setId(nextViewId++);
        ArrayAdapter<ReportIssueActivity$SpinnerItem> prioritySpinnerArrayAdapter = new ArrayAdapter<ReportIssueActivity$SpinnerItem>(this, R.layout.spn_light_item, new ReportIssueActivity$SpinnerItem[]{
                new ReportIssueActivity$SpinnerItem(this, "Blocker", "1"),
                new ReportIssueActivity$SpinnerItem(this, "Critical", "2"),
                new ReportIssueActivity$SpinnerItem(this, "Major", "3"),
                new ReportIssueActivity$SpinnerItem(this, "Normal", "6"),
                new ReportIssueActivity$SpinnerItem(this, "Minor", "4"),
                new ReportIssueActivity$SpinnerItem(this, "Trivial", "5"),
        });
        prioritySpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prioritySpinner.setAdapter(prioritySpinnerArrayAdapter);
        // Index 3 is "Normal", whose value is "6"; positions and values are not in the same order,
        // so the default must be kept in step with the array.
        prioritySpinner.setSelection(3);

        View reproducibilityView = findViewById(R.id.reproducibility);
        TextView reproducibilityTitle = (TextView) reproducibilityView.findViewById(R.id.title);
        reproducibilityTitle.setText(R.string.reproducibility_title);

        reproducibilitySpinner = (Spinner) reproducibilityView.findViewById(R.id.spinner);
        reproducibilitySpinner.setId(nextViewId++);
        // The values are sent as given; only the labels are shown.
        ArrayAdapter<ReportIssueActivity$SpinnerItem> reproducibilitySpinnerArrayAdapter = new ArrayAdapter<ReportIssueActivity$SpinnerItem>(this, R.layout.spn_light_item,
                new ReportIssueActivity$SpinnerItem[]{
                        new ReportIssueActivity$SpinnerItem(this, "I didn't try", "10920"),
                        new ReportIssueActivity$SpinnerItem(this, "Always", "10921"),
                        new ReportIssueActivity$SpinnerItem(this, "Sometimes", "10922"),
                        new ReportIssueActivity$SpinnerItem(this, "Rarely", "10923"),
                });
        reproducibilitySpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reproducibilitySpinner.setAdapter(reproducibilitySpinnerArrayAdapter);

        View localeView = findViewById(R.id.locale);
        TextView localeTitle = (TextView) localeView.findViewById(R.id.title);
        localeTitle.setText(R.string.locale_title);

        localeSpinner = (Spinner) localeView.findViewById(R.id.spinner);
        localeSpinner.setId(nextViewId++);

        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        // Stays 0, the first available locale, when no display name matches the device locale.
        int currentLocaleIndex = 0;
        ArrayList<ReportIssueActivity$SpinnerItem> spinnerItems = new ArrayList<ReportIssueActivity$SpinnerItem>();
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale l : locales) {
            // The label is the display name and the value sent is the locale's toString form, for
            // example "en_US" for "English (United States)".
            spinnerItems.add(new ReportIssueActivity$SpinnerItem(this, l.getDisplayName(), l.toString()));
            // Matching is by display name, and a later match overwrites an earlier one, so the
            // last matching locale in the list is selected.
            if (locale.getDisplayName().equals(l.getDisplayName())) {
                currentLocaleIndex = spinnerItems.size() - 1;
            }
        }
        ArrayAdapter<ReportIssueActivity$SpinnerItem> localeSpinnerArrayAdapter = new ArrayAdapter<ReportIssueActivity$SpinnerItem>(this,
                R.layout.spn_light_item, spinnerItems);
        localeSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        localeSpinner.setAdapter(localeSpinnerArrayAdapter);
        localeSpinner.setSelection(currentLocaleIndex);

        // The preview is shown only when a screenshot was passed in.
        if (screenshot != null) {
            ImageView imageView = (ImageView) findViewById(R.id.screenshot);
            imageView.setImageURI(Uri.fromFile(screenshot));
        }

        progressDialog = new FLProgressDialog(this, R.string.sending_report_issue_message);
        progressDialog.setOnCancelListener(new ReportIssueActivity$ProgressCancelListener(this));
        // Touches outside the dialog do not dismiss it, so cancelling goes through the cancel
        // listener set above.
        progressDialog.setCanceledOnTouchOutside(false);

        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(this);
        builder.setTitle(R.string.report_issue_dialog_message);
        builder.applyStyle();
        builder.setPositiveButton(R.string.done_button, new ReportIssueActivity$ErrorDoneListener(this));
        // With a null listener, the negative button only closes the dialog.
        builder.setNegativeButton(R.string.browse_cloud_dialog_message, null);
        // Its message is set later by ReportIssueActivity$IssueObserver$ShowError from the text passed to
        // onIssueError.
        successDialog = builder.create();

        FLAlertDialog.Builder builder2 = new FLAlertDialog.Builder(this);
        builder2.setTitle(R.string.discard_report_issue_title);
        builder2.setMessage(R.string.discard_report_issue_message);
        builder2.applyStyle();
        // Confirming the discard leaves through the listener; the negative button just closes the
        // dialog and keeps the form.
        builder2.setPositiveButton(R.string.discard_report_issue_confirm, new ReportIssueActivity$DiscardConfirmListener(this));
        builder2.setNegativeButton(R.string.cancel_report_issue_cancel, null);
        discardDialog = builder2.create();

        resultDialogBuilder = new FLAlertDialog.Builder(this);
        resultDialogBuilder.setTitle(R.string.report_issue_thanks);
        resultDialogBuilder.applyStyle();
    }

    public void sendIssue(View view) {
        // The copy is made only when external storage is mounted and a screenshot exists;
        // otherwise screenshotCopy keeps its previous value.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (screenshot != null) {
                final File screenshotDirectory = this.getExternalCacheDir();
                try {
                    // A new uniquely named .jpg is created for each send, so repeated sends leave
                    // separate files in the cache directory.
                    screenshotCopy = File.createTempFile("flip_screenshot", ".jpg", screenshotDirectory);
                    try (FileInputStream fi = new FileInputStream(screenshot);
                         FileOutputStream fo = new FileOutputStream(screenshotCopy)) {
                        int bytesRead = 0;
                        byte[] buffer = new byte[1024];

                        // Copies in chunks of up to 1024 bytes until read reports end of stream;
                        // try-with-resources closes both streams even if a write fails.
                        while ((bytesRead = fi.read(buffer)) > 0) {
                            fo.write(buffer, 0, bytesRead);
                        }
                    }
                } catch (IOException e) {
                    // A failed copy is only printed and the report is still sent; the request
                    // below is given the screenshot file, not screenshotCopy.
                    e.printStackTrace();
                }
            }
        }

        final String type = ((ReportIssueActivity$SpinnerItem) issueTypeSpinner.getSelectedItem()).value,
                priority = ((ReportIssueActivity$SpinnerItem) prioritySpinner.getSelectedItem()).value;
        // Surrounding whitespace is trimmed, so an email made only of spaces counts as missing.
        String reporterEmail = String.valueOf(emailField.getText()).trim();
        if (reporterEmail == null || reporterEmail.length() == 0) {
            // Returns before the progress dialog and before the saved email list is touched, so
            // nothing is sent or stored.
            FLToast.showError(this, getString(R.string.report_issue_missing_email_message));
            return;
        }
        showDialogSafely(progressDialog);

        String title = String.valueOf(titleField.getText());
        String description = String.valueOf(descriptionField.getText());

        String component = ((ReportIssueActivity$SpinnerItem) componentSpinner.getSelectedItem()).value;
        String reproducibility = ((ReportIssueActivity$SpinnerItem) reproducibilitySpinner.getSelectedItem()).value;
        String selectedLocale = ((ReportIssueActivity$SpinnerItem) localeSpinner.getSelectedItem()).value;

        // The observer keeps the reporter email for handling the result.
        ReportIssueActivity$IssueObserver observer = new ReportIssueActivity$IssueObserver(this, reporterEmail);

        // The issue is not created directly: createIssue, holding every form value and context
        // string, is attached as the callback of a user search for the reporter email, and submit
        // starts that search.
        FlipboardManager$SearchUserRequest request = new FlipboardManager$SearchUserRequest(flipboardManager);
        FlipboardManager$CreateIssueCallback createIssue = new FlipboardManager$CreateIssueCallback(flipboardManager, observer,
                component, title, type, priority, reporterEmail, description, selectedLocale, reproducibility,
                partnerId, amlUrl, feedId, feedData, itemData, sourceUrl, screenshot);
        request.email = reporterEmail;
        request.callback = createIssue;
        request.submit();

        // Update list of previously used emails
        if (reporterEmail.length() != 0) {
            // Move-to-front without duplicates: with [a, b, c], sending b gives [b, a, c], and
            // sending d gives [d, a, b, c].
            emailAddresses.remove(reporterEmail);
            emailAddresses.add(0, reporterEmail);
        }
        // The preference copy is a TreeSet, so recency order is lost there ([b, a, c] is stored as
        // {a, b, c}); only the user state keeps it.
        flipboardManager.prefs
                .edit()
                .putStringSet("report_issue_previously_email", new TreeSet<String>(emailAddresses))
                .apply();
        if (emailAddresses != null && !emailAddresses.isEmpty()) {
            // Writes the ordered list, with the latest address first, back into the user state
            // that onCreate reads first.
            user.updateState(new User$SetBugReportingEmails(user, emailAddresses));
        }
        // Finishes only if the observer has already marked an issue created by the time this line
        // runs; otherwise the screen stays open for the result dialog.
        if (issueCreated) {
            this.finish();
        }
    }

    final void showIssueDialog(String issueId) {
        // When active, the progress dialog is replaced by the action list.
        if (active) {
            dismissDialogSafely(progressDialog);
            showActionsDialog(resultDialogBuilder, issueId);
        } else {
            // The activity is not resumed anymore, the dialog will be shown on activity ready
            pendingAction = new ReportIssueActivity$PendingResultDialog(this, issueId);
        }
    }

    @Override
    protected final void onActivityReady() {
        super.onActivityReady();

        if (pendingAction != null) {
            pendingAction.run();
            // Cleared after running so the deferred dialog shows only once.
            pendingAction = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks first; the screen is really left through superOnBackPressed, which the
        // discard, done and copy-link paths call.
        showDialogSafely(discardDialog);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no pre-filled address, the suggestion list opens as soon as the window is attached.
        if (emailField.length() == 0) {
            emailField.showDropDown();
        }
    }

    @Override
    protected final void lockPortrait() {
        // This override requests the user orientation setting, so this screen rotates with the
        // device instead of being held in portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Feed and section update callbacks are deliberately empty; this screen shows no feed content.
     */
    public final void onFeedItemUpdated(Section section, FeedItem item) {
    }

    public final void onFeedItemsUpdated(Section section, List<FeedItem> items) {
    }

    protected final void onSectionMetaUpdated(Section section, String key, String value) {
    }

    /**
     * Calls Activity.onBackPressed, bypassing this class's override that asks for confirmation.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }

    private void showActionsDialog(FLAlertDialog.Builder builder, String issueId) {
        // Item positions are the index handled by ReportIssueActivity$ResultActionListener: 0 copies the link, 1
        // emails, any other leaves the screen.
        builder.setItems(new CharSequence[]{"Copy Link", "Email", "Done"}, new ReportIssueActivity$ResultActionListener(this, issueId));

        AlertDialog alert = builder.create();
        // The dismiss listener is attached to this dialog only, after the builder has created it.
        alert.setOnDismissListener(new ReportIssueActivity$ResultDismissListener(this));
        // The dialog is built but not shown if the activity is not visible, and any exception from
        // show is logged rather than thrown.
        if (visible) {
            try {
                alert.show();
            } catch (Exception e) {
                Log.defaultLog.logException(e);
            }
        }
    }
}
