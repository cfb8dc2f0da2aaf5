/*
 * Main-thread step after onIssueCreatedWithoutScreenshot: builds the result message from the
 * observer's id and assignee plus the given reason. It then shows the same issue dialog as a full
 * success does.
 */
package flipboard.activities;

import flipboard.util.Format;

class ReportIssueActivity$IssueObserver$ShowCreatedWithoutScreenshot
    implements Runnable {
        final ReportIssueActivity$IssueObserver observer;
        /**
         * Captured when the runnable is posted, because the observer itself stores only the id and
         * the assignee.
         */
        final String reason;

        @Override
        public void run() {
            // Same message as on success, with the screenshot failure reason appended. The issue
            // itself was still created.
            observer.activity.resultDialogBuilder.setMessage(Format.format("Created issue with id %s as user %s. No screenshot uploaded because %s", new Object[] {
                observer.issueId, observer.assignee, reason
            }));
            observer.activity.showIssueDialog(observer.issueId);
        }

        ReportIssueActivity$IssueObserver$ShowCreatedWithoutScreenshot(ReportIssueActivity$IssueObserver observer, String reason) {
            this.observer = observer;
            this.reason = reason;
        }
    }
