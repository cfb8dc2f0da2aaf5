/*
 * Closes the progress dialog, then opens the actions dialog for the stored issue id, using the
 * activity's result dialog builder.
 */
package flipboard.activities;

import android.content.DialogInterface;

/**
 * Deferred result dialog, run by onActivityReady once the activity is ready again. summary holds
 * the issue id.
 */
class ReportIssueActivity$PendingResultDialog implements Runnable {
    final ReportIssueActivity activity;
    final String summary;

    @Override
    public void run()
    {
        // Goes through the guarded helper, so a progress dialog whose window is already gone only
        // gets logged.
        activity.dismissDialogSafely((DialogInterface) activity.progressDialog);
        ReportIssueActivity.showActionsDialog(activity, activity.resultDialogBuilder, summary);
    }

    ReportIssueActivity$PendingResultDialog(ReportIssueActivity activity, String issueId)
    {
        this.activity = activity;
        summary = issueId;
    }
}
