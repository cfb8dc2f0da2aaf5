/*
 * Handles the positive button of the update dialog. It opens either a shop product-details screen
 * or the configured AppDownloadURL, then logs an update clicked usage event.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.UsageEventV1;

class UpdateDialogListener extends FLDialogAdapter {
    final FlipboardManager fm;
    final Activity activity;

    UpdateDialogListener(FlipboardManager fm, Activity act) {
        this.fm = fm;
        this.activity = act;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialogFragment) {
        super.onPositiveClick(dialogFragment);
        // The URL is read through the static FlipboardManager.instance, not the fm field. When the
        // URL is null no activity starts, but the usage event is still sent.
        String downloadNewAppUrl = FlipboardManager.instance.getConfigSetting().AppDownloadURL;
        if (downloadNewAppUrl != null) {
            if (FlipboardManager.isNookDevice) {
                // Nook devices open the product page in the device's own shop.
                Intent startProductDetails = new Intent();
                // This branch opens a shop intent with a fixed product extra instead of the URL,
                // yet it is reached only when the URL is non-null.
                startProductDetails.setAction("com.bn.sdk.shop.details");
                startProductDetails.putExtra("product_details_ean", "2940043906816");
                this.activity.startActivity(startProductDetails);
            } else {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadNewAppUrl)));
            }
        }
        UsageEventV1 event = new UsageEventV1("user-notification");
        event.setField("reason", "update clicked");
        event.send();
    }
}
