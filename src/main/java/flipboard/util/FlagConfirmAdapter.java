/*
 * Receives the answer to flagging the item held by the given FlagDialogAdapter and only logs it,
 * by the item's id, through SocialHelper's log.
 */
package flipboard.util;

import flipboard.model.FLObject;
import flipboard.service.Flap;

/** Hears the answer to a flag; the item is already hidden, so a failure is logged. */
class FlagConfirmAdapter implements Flap.JSONResultObserver {
    final FlagDialogAdapter dialogAdapter;

    FlagConfirmAdapter(FlagDialogAdapter dialogAdapter) {
        this.dialogAdapter = dialogAdapter;
    }

    @Override
    public void notifySuccess(FLObject result) {
        SocialHelper.log.info("flagged %s", dialogAdapter.item.id);
    }

    @Override
    public void notifyFailure(String message) {
        // The failure message that Flap reports is logged alongside the item id.
        SocialHelper.log.warning("failed to flag %s: %s", dialogAdapter.item.id, message);
    }
}
