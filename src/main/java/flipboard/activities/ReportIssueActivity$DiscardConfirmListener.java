/*
 * Keeps the report screen so the confirmation dialog's button can make it leave; the dialog and
 * button index passed in are not used.
 */
package flipboard.activities;

import android.content.DialogInterface;

class ReportIssueActivity$DiscardConfirmListener implements DialogInterface.OnClickListener {
    final ReportIssueActivity activity;

    ReportIssueActivity$DiscardConfirmListener(ReportIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // Discard confirmed: leave through the plain back handling, skipping the confirmation
        // dialog.
        ReportIssueActivity.leaveWithoutAsking(activity);
    }
}
