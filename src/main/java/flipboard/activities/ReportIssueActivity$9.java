package flipboard.activities;

import android.content.DialogInterface;

/** The result dialog went away (any of its choices, or dismissed): leaves the screen. */
class ReportIssueActivity$9 implements DialogInterface.OnDismissListener {
    final ReportIssueActivity activity;

    ReportIssueActivity$9(ReportIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ReportIssueActivity.access$900(activity);
    }
}
