/*
 * Closes the progress dialog and shows the error text in the activity's success dialog. Both go
 * through the activity's guarded helpers, so a finishing activity or a dialog window that is
 * already gone only gets logged.
 */
package flipboard.activities;

/**
 * Runs on the main thread after onIssueError. The error text replaces the success dialog's message
 * before it is shown.
 */
class ReportIssueActivity$IssueObserver$ShowError
    implements Runnable {
        final ReportIssueActivity$IssueObserver observer;
        final String message;

        @Override
        public void run() {
            // Progress is dismissed first, so it does not stay on top of the error.
            observer.activity.dismissDialogSafely(observer.activity.progressDialog);
            observer.activity.successDialog.setMessage(message);
            observer.activity.showDialogSafely(observer.activity.successDialog);
        }

        ReportIssueActivity$IssueObserver$ShowError(ReportIssueActivity$IssueObserver observer, String message) {
            this.observer = observer;
            this.message = message;
        }
    }
