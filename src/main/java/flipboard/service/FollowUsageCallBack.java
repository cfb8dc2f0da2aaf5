/*
 * Reports a finished follow request as usage data. The request's success callback is forwarded to
 * onSuccess, which sends one social usage event for each element of followed. Each event is tagged
 * with from and, when a section is given, that section's remote id. A failure is only logged as a
 * warning.
 */
package flipboard.service;

import flipboard.io.UsageEventV1;
import flipboard.model.FLObject;

import java.util.List;

/** Ends a follow request: on success, one "follow" usage event for each followed id. */
class FollowUsageCallBack implements Flap.JSONResultObserver {
    final List<?> followed;
    final String from;
    final Section section;

    FollowUsageCallBack(List<?> followed, String from, Section section) {
        this.followed = followed;
        this.from = from;
        this.section = section;
    }

    /**
     * Both callbacks are final, so a subclass changes behaviour by overriding onSuccess or
     * onFailure instead.
     */
    @Override
    public final void notifySuccess(FLObject result) {
        onSuccess(result);
    }

    @Override
    public final void notifyFailure(String message) {
        onFailure(message);
    }

    public void onSuccess(FLObject result) {
        for (Object id : followed) {
            UsageEventV1 event = new UsageEventV1("social");
            event.setField("type", "follow");
            // followed is a List<?>, so each id of whatever type is turned into text with
            // String.valueOf before it is sent.
            event.setField("targetId", String.valueOf(id));
            event.setField("from", from);
            if (section != null) {
                event.setField("sectionIdentifier", section.meta.remoteid);
            }
            event.send();
        }
    }

    public void onFailure(String message) {
        FlipboardManager.log.warning("follow failed: %s", message);
    }
}
