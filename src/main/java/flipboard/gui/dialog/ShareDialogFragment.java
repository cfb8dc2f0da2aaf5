/*
 * Builds an ACTION_SEND text intent from the title and link in the reference bundle, asks the
 * PackageManager which activities accept it, and lists their labels. A tap starts a copy of that
 * intent aimed at the chosen activity by package and class name, so the system chooser is not
 * involved.
 */
package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import flipboard.app.R;

import java.util.List;

/**
 * Lists the other apps that take a shared text; the arguments are the item's reference bundle
 * (SocialHelper.buildReferenceBundle), whose title and link make the shared text.
 */
public class ShareDialogFragment extends FLDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set before the dialog is created; a key missing from them gives a
        // null extra.
        Bundle reference = getArguments();
        final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, reference.getString("flipboard.extra.reference.title"));
        send.putExtra(Intent.EXTRA_TEXT, reference.getString("flipboard.extra.reference.link"));
        final PackageManager pm = getActivity().getPackageManager();
        // With flags 0, every matching activity is listed in the order the PackageManager returns;
        // when there are none, the dialog has a title and no rows.
        final List<ResolveInfo> apps = pm.queryIntentActivities(send, 0);
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(pm);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_with_other_apps)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apps and labels share indexes, so row which corresponds to
                        // apps.get(which).
                        ResolveInfo app = apps.get(which);
                        // new Intent(send) copies the intent, so setting the class name does not
                        // change send for later taps.
                        startActivity(new Intent(send).setClassName(app.activityInfo.packageName, app.activityInfo.name));
                    }
                })
                .create();
    }
}
