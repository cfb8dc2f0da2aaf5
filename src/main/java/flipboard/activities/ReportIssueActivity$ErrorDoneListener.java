/*
 * Keeps the report screen so the error dialog's button can close it; the button index is ignored,
 * so any button of that dialog leaves.
 */
package flipboard.activities;

import android.content.DialogInterface;

/** "Done" in the dialog that shows the error: leaves the screen without asking. */
class ReportIssueActivity$ErrorDoneListener implements DialogInterface.OnClickListener {
    final ReportIssueActivity activity;

    ReportIssueActivity$ErrorDoneListener(ReportIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ReportIssueActivity.leaveWithoutAsking(activity);
    }
}
