/*
 * Collects the outcome of one issue submission for the report screen. onAssigneeSet and
 * onIssueCreated store values the later messages need, and onIssueCreated also flags the activity.
 * Each of the three outcome callbacks posts a runnable that reads those stored fields on the main
 * thread. The fields must therefore be set before an outcome runnable runs, or its message shows
 * the default assignee or a null id.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager$CreateIssueObserver;

/**
 * Receives the create-issue callbacks. Those that touch the UI post to the main thread; the others
 * only store fields.
 */
class ReportIssueActivity$IssueObserver implements FlipboardManager$CreateIssueObserver {
    final ReportIssueActivity activity;
    final String reporterEmail;

    /**
     * Default shown in the result message until onAssigneeSet replaces it.
     */
    String assignee = "jira-bot";
    /**
     * Null until onIssueCreated runs; the runnables read it when they run, not when they are
     * posted.
     */
    String issueId;

    @Override
    public final void onAssigneeSet(String user)
    {
        assignee = user;
    }

    @Override
    public final void onIssueStarted()
    {
    }

    @Override
    public final void onIssueCreated(String issueId)
    {
        // Kept for the result runnables. The flag lets sendIssue finish the activity if this runs
        // before sendIssue checks it.
        this.issueId = issueId;
        ReportIssueActivity.markIssueCreated(activity);
    }

    @Override
    public final void onIssueError(String message)
    {
        // Posted because this callback may arrive off the main thread, while dialogs must be
        // touched on it.
        activity.flipboardManager.postOnMainThread(new ReportIssueActivity$IssueObserver$ShowError(this, message));
    }

    @Override
    public final void onIssueSucceeded()
    {
        // Posting puts off reading assignee and issueId until the runnable runs on the main
        // thread.
        activity.flipboardManager.postOnMainThread(new ReportIssueActivity$IssueObserver$ShowCreated(this));
    }

    @Override
    public final void onIssueCreatedWithoutScreenshot(String reason)
    {
        activity.flipboardManager.postOnMainThread(new ReportIssueActivity$IssueObserver$ShowCreatedWithoutScreenshot(this, reason));
    }

    ReportIssueActivity$IssueObserver(ReportIssueActivity activity, String reporterEmail)
    {
        this.activity = activity;
        this.reporterEmail = reporterEmail;
    }
}
