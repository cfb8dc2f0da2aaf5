package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import flipboard.gui.FLToast;
import flipboard.util.SharedAndroidUtil;

class ReportIssueActivity$ResultActionListener implements android.content.DialogInterface.OnClickListener {
    final ReportIssueActivity activity;
    final String issueId;

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Index matches the items in showActionsDialog: 0 copies the link, 1 emails, anything else
        // (Done) leaves the screen.
        switch (i) {
            case 0:
                // Same base URL as the activity's jiraBaseUrl field, written out again here.
                SharedAndroidUtil.copyToClipboard(activity, "https://tracker.example/browse/" + issueId);
                FLToast.makeText(activity, "The link has been copied!", 0).show();
                ReportIssueActivity.leaveAfterLinkCopied(activity);
                break;
            case 1:
                {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    String s = activity.titleField.getText().toString();
                    if (s == null)
                        s = "";
                    intent.putExtra("android.intent.extra.SUBJECT", "[JIRA](" + issueId + ") " + s);
                    intent.putExtra("android.intent.extra.TEXT", s + "\nhttps://tracker.example/browse/" + issueId);
                    // Attach the cached copy only when storage is mounted and the copy exists. The
                    // original screenshot file is never shared here.
                    if ("mounted".equals(Environment.getExternalStorageState()) && activity.screenshotCopy != null)
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(activity.screenshotCopy));
                    // Unlike the other choices, this branch does not call the back handling
                    // itself.
                    dialoginterface.dismiss();
                    activity.startActivity(Intent.createChooser(intent, "Send email..."));
                    break;
                }
            default:
                ReportIssueActivity.leaveOnDone(activity);
                break;
        }
    }

    ReportIssueActivity$ResultActionListener(ReportIssueActivity activity, String s)
    {
        this.activity = activity;
        issueId = s;
    }
}
