package flipboard.activities;

import flipboard.service.FlipboardManager$CreateIssueObserver;
import flipboard.util.Log;

/**
 * Receives the create-issue callbacks. Those that touch the UI post to the main thread; the others
 * only store fields.
 */
class ReportIssueActivity$IssueObserver implements FlipboardManager$CreateIssueObserver {
    final ReportIssueActivity activity;
    final String summary;

    /**
     * Default shown in the result message until onAssigneeSet replaces it.
     */
    String assignee = "jira-bot";
    String issueId;

    @Override
    public final void onAssigneeSet(String s)
    {
        Log log = ReportIssueActivity.log;
        Object args[] = new Object[1];
        args[0] = s;
        assignee = s;
    }

    @Override
    public final void onIssueStarted()
    {
        Log log = ReportIssueActivity.log;
        Object args[] = new Object[1];
        args[0] = summary;
    }

    @Override
    public final void onIssueCreated(String s)
    {
        // Kept for the result runnables. The flag lets sendIssue finish the activity if this runs
        // before sendIssue checks it.
        issueId = s;
        ReportIssueActivity.markIssueCreated(activity);
    }

    @Override
    public final void onIssueError(String s)
    {
        Log log = ReportIssueActivity.log;
        // Posted because this callback may arrive off the main thread, while dialogs must be
        // touched on it.
        activity.flipboardManager.postOnMainThread(new ReportIssueActivity$IssueObserver$ShowError(this, s));
    }

    @Override
    public final void onIssueSucceeded()
    {
        activity.flipboardManager.postOnMainThread(new ReportIssueActivity$IssueObserver$ShowCreated(this));
    }

    @Override
    public final void onIssueCreatedWithoutScreenshot(String reason)
    {
        activity.flipboardManager.postOnMainThread(new ReportIssueActivity$IssueObserver$ShowCreatedWithoutScreenshot(this, reason));
    }

    ReportIssueActivity$IssueObserver(ReportIssueActivity activity, String s)
    {
        this.activity = activity;
        summary = s;
    }
}
