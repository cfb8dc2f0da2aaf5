/*
 * Only logs the outcome: success at info, and failure at warning with the server's message.
 * Nothing is undone or retried.
 */
package flipboard.util;

import flipboard.model.FLObject;
import flipboard.service.Flap;

/** Hears the answer to a cover promotion; the section is already changed locally, so a failure is logged. */
class ShareHelperCallback implements Flap.JSONResultObserver {
    @Override
    public void notifySuccess(FLObject result) {
        SocialHelper.log.info("cover promoted");
    }

    @Override
    public void notifyFailure(String message) {
        SocialHelper.log.warning("failed to promote cover: %s", message);
    }
}
