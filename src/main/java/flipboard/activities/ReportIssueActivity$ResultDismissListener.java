/*
 * Keeps the report screen so that dismissing the result dialog, by any route, finishes through
 * leaveWithoutAsking; the dialog argument is not used.
 */
package flipboard.activities;

import android.content.DialogInterface;

/** The result dialog went away (any of its choices, or dismissed): leaves the screen. */
class ReportIssueActivity$ResultDismissListener implements DialogInterface.OnDismissListener {
    final ReportIssueActivity activity;

    ReportIssueActivity$ResultDismissListener(ReportIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ReportIssueActivity.leaveWithoutAsking(activity);
    }
}
