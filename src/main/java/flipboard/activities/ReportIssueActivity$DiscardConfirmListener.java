package flipboard.activities;

import android.content.DialogInterface;

class ReportIssueActivity$DiscardConfirmListener implements android.content.DialogInterface.OnClickListener {
    final ReportIssueActivity activity;

    ReportIssueActivity$DiscardConfirmListener(ReportIssueActivity reportissueactivity) {
        activity = reportissueactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // Discard confirmed: leave through the plain back handling, skipping the confirmation
        // dialog.
        ReportIssueActivity.leaveWithoutAsking(activity);
    }
}
