/*
 * Handles the three buttons of the rate dialog. Each button records the choice in the rate_state
 * preference as yes, later or no, and sends a user-notification usage event naming the reason.
 * Only the positive button also opens the configured AppDownloadURL through a view intent.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.UsageEventV1;

class RateDialogListener extends FLDialogAdapter {
    final FlipboardManager fm;
    final Activity activity;

    RateDialogListener(FlipboardManager fm, Activity act) {
        this.fm = fm;
        this.activity = act;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialogFragment) {
        // Each handler runs the adapter's default handling first, then adds its own.
        super.onPositiveClick(dialogFragment);
        // apply saves the preference asynchronously, so the click handler does not wait on disk
        // before launching the activity.
        this.fm.prefs.edit().putString("rate_state", "yes").apply();
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.fm.config.AppDownloadURL)));
        UsageEventV1 event = new UsageEventV1("user-notification");
        event.setField("reason", "rate clicked");
        event.send();
    }

    @Override
    public final void onNeutralClick(DialogFragment dialogFragment) {
        super.onNeutralClick(dialogFragment);
        this.fm.prefs.edit().putString("rate_state", "later").apply();
        UsageEventV1 event = new UsageEventV1("user-notification");
        event.setField("reason", "rate later");
        event.send();
    }

    @Override
    public final void onNegativeClick(DialogFragment dialogFragment) {
        super.onNegativeClick(dialogFragment);
        this.fm.prefs.edit().putString("rate_state", "no").apply();
        UsageEventV1 event = new UsageEventV1("user-notification");
        event.setField("reason", "rate denied");
        event.send();
    }
}
