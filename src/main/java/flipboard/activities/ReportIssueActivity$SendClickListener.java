/*
 * Keeps the report screen and hands the tapped view to its sendIssue, which does all the sending.
 */
package flipboard.activities;

import android.view.View;

/** The action bar's send item: sends the report. */
class ReportIssueActivity$SendClickListener implements View.OnClickListener {
    final ReportIssueActivity activity;

    ReportIssueActivity$SendClickListener(ReportIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sendIssue(view);
    }
}
