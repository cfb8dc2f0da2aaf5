/*
 * Lists the current user's magazines in an FLAlertDialogFragment; tapping a row sends a flip of
 * the item to that magazine through Flap. The result comes back through an observer, which posts
 * to the main thread before using the activity's toast: on success it shows a toast with an icon,
 * and on failure an error toast. Both toasts name the magazine. Only the activity and the item are
 * kept from construction.
 */
package flipboard.gui;

import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.Format;

import java.util.List;

/** Flips an item into one of the user's magazines: the user picks the magazine, then the flip is sent. */
public class InlineFlipUIController {
    final FlipboardActivity activity;
    final FeedItem item;

    /** The anchor, section and navFrom the callers pass are not needed to pick a magazine. */
    public InlineFlipUIController(FlipboardActivity activity, View anchor, Section section, FeedItem item, UsageEvent.FlipItemNavFrom navFrom) {
        this.activity = activity;
        this.item = item;
    }

    /** Shows the user's magazines to pick from. */
    public void show() {
        final FlipboardManager manager = FlipboardManager.instance;
        final List<Magazine> magazines = manager.user.getMagazines();
        // Titles are built in list order, so row i of the dialog is magazines.get(i). With no
        // magazines, the dialog has no rows.
        CharSequence[] titles = new CharSequence[magazines.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = magazines.get(i).title;
        }
        FLAlertDialogFragment fragment = new FLAlertDialogFragment();
        fragment.setTitleId(R.string.comment_and_share);
        fragment.items = titles;
        fragment.listener = new FLDialogAdapter() {
            @Override
            public void onItemClick(DialogFragment dialog, int which) {
                // which is the index of the tapped row, e.g. 2 for the third title, and the
                // captured list maps it back to its Magazine.
                final Magazine magazine = magazines.get(which);
                manager.getFlap().flip(manager.user, magazine.remoteid, item, new Flap.JSONResultObserver() {
                    @Override
                    public void notifySuccess(FLObject result) {
                        // The toast work is posted to the main thread because Android view work
                        // must run there.
                        manager.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.getToast().showMessage(R.drawable.toast_icon_shared, Format.format(activity.getString(R.string.flipped_into_format), magazine.title));
                            }
                        });
                    }

                    @Override
                    public void notifyFailure(final String message) {
                        manager.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the magazine title fills the format; the server's failure
                                // message is not shown.
                                FLToast.showError(activity, Format.format(activity.getString(R.string.flip_failed_format), magazine.title));
                            }
                        });
                    }
                });
            }
        };
        // The "flip" tag names the fragment in the activity's support FragmentManager.
        fragment.show(activity, "flip");
    }
}
