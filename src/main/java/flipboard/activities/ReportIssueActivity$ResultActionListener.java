/*
 * Handles the result dialog's choices for one created issue: copy the issue link, share it by
 * email with an optional screenshot, or finish. Links are a fixed base followed by the issue id.
 * Each choice ends in a different ReportIssueActivity exit method, except email, which only
 * dismisses the dialog and opens a chooser.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import flipboard.gui.FLToast;
import flipboard.util.SharedAndroidUtil;

class ReportIssueActivity$ResultActionListener implements DialogInterface.OnClickListener {
    final ReportIssueActivity activity;
    final String issueId;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Index matches the items in showActionsDialog: 0 copies the link, 1 emails, anything else
        // (Done) leaves the screen.
        switch (which) {
            case 0:
                // Same base URL as the activity's jiraBaseUrl field, written out again here.
                SharedAndroidUtil.copyToClipboard(activity, "https://tracker.example/browse/" + issueId);
                FLToast.makeText(activity, "The link has been copied!", FLToast.LENGTH_SHORT).show();
                ReportIssueActivity.leaveAfterLinkCopied(activity);
                break;
            case 1:
                {
                    // ACTION_SEND with text/plain lets any app that accepts text take it;
                    // createChooser makes the user pick one each time.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String title = activity.titleField.getText().toString();
                    if (title == null)
                        title = "";
                    // The subject is a fixed tag with the issue id in parentheses, followed by the
                    // title. The body is the title, a newline, then the browse link.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "[JIRA](" + issueId + ") " + title);
                    intent.putExtra(Intent.EXTRA_TEXT, title + "\nhttps://tracker.example/browse/" + issueId);
                    // Attach the cached copy only when storage is mounted and the copy exists. The
                    // original screenshot file is never shared here.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && activity.screenshotCopy != null)
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(activity.screenshotCopy));
                    // Unlike the other choices, this branch does not call the back handling
                    // itself.
                    dialog.dismiss();
                    // The dialog is dismissed before the chooser opens, so it does not stay behind
                    // it.
                    activity.startActivity(Intent.createChooser(intent, "Send email..."));
                    break;
                }
            default:
                ReportIssueActivity.leaveOnDone(activity);
                break;
        }
    }

    ReportIssueActivity$ResultActionListener(ReportIssueActivity activity, String issueId)
    {
        this.activity = activity;
        this.issueId = issueId;
    }
}
