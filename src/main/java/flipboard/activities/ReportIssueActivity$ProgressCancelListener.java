/*
 * Keeps the report screen for the progress dialog's cancel callback; the cancelled dialog is not
 * looked at, and the screen just leaves through leaveWithoutAsking.
 */
package flipboard.activities;

import android.content.DialogInterface;

/**
 * The progress dialog was cancelled while the report is on its way: leaves the screen without
 * asking, as the report has already been sent.
 */
class ReportIssueActivity$ProgressCancelListener implements DialogInterface.OnCancelListener {
    final ReportIssueActivity activity;

    ReportIssueActivity$ProgressCancelListener(ReportIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ReportIssueActivity.leaveWithoutAsking(activity);
    }
}
