package flipboard.activities;

import flipboard.util.Format;

class ReportIssueActivity$6$2
    implements Runnable {
        final ReportIssueActivity$6 observer;

        @Override
        public void run() {
            // Uses the default assignee unless onAssigneeSet ran first. issueId is null if
            // onIssueCreated never ran.
            observer.activity.resultDialogBuilder.setMessage(Format.format("Created issue with id %s as user %s", new Object[] {
                observer.issueId, observer.assignee
            }));
            observer.activity.showIssueDialog(observer.issueId);
        }

        ReportIssueActivity$6$2(ReportIssueActivity$6 observer) {
            this.observer = observer;
        }
    }
