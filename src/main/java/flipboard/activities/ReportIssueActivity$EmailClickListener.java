/*
 * A tap on the report screen's email field brings its suggestion list back. The field and the
 * manager's paused state are read at the moment of the tap, through the activity.
 */
package flipboard.activities;

import android.view.View;

class ReportIssueActivity$EmailClickListener implements View.OnClickListener {
    final ReportIssueActivity activity;

    ReportIssueActivity$EmailClickListener(ReportIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Reopens the suggestions on tap, but only while the manager isn't paused and the field is
        // empty.
        if (!activity.flipboardManager.isPaused() && activity.emailField.getText().length() == 0)
            activity.emailField.showDropDown();
    }
}
