/*
 * Main-thread step after onIssueSucceeded: writes the issue id and assignee into the activity's
 * result dialog builder, then has the activity show the issue dialog.
 */
package flipboard.activities;

import flipboard.util.Format;

class ReportIssueActivity$IssueObserver$ShowCreated
    implements Runnable {
        final ReportIssueActivity$IssueObserver observer;

        @Override
        public void run() {
            // Uses the default assignee unless onAssigneeSet ran first. issueId is null if
            // onIssueCreated never ran.
            observer.activity.resultDialogBuilder.setMessage(Format.format("Created issue with id %s as user %s", new Object[] {
                observer.issueId, observer.assignee
            }));
            // The message is set first, so the builder already holds it when the dialog for this
            // id is shown.
            observer.activity.showIssueDialog(observer.issueId);
        }

        ReportIssueActivity$IssueObserver$ShowCreated(ReportIssueActivity$IssueObserver observer) {
            this.observer = observer;
        }
    }
