/*
 * Builds and submits one app enter usage event tagged with targetId. Unless bundled home feed
 * onboarding is enabled, it adds the device advertising ID and its limit-tracking flag. It also
 * adds the manager's navFrom value when one is set. run reads and updates state on the
 * FlipboardManager it was given, so the event reflects that manager's fields at the moment run
 * executes.
 */
package flipboard.service;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.usage.UsageEvent;

import java.io.IOException;

class EnterEventRunnable implements Runnable {
    final FlipboardManager fm;
    final String targetId;

    EnterEventRunnable(FlipboardManager fm, String targetId) {
        this.fm = fm;
        this.targetId = targetId;
    }

    @Override
    public void run() {
        UsageEvent enter = new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.app);
        enter.set(UsageEvent.CommonEventData.target_id, targetId);
        if (!BundledHomeFeedOnboarding.isEnabled()) {
            try {
                // getAdvertisingIdInfo blocks and the library refuses calls from the main thread,
                // so run must execute off it. An IOException only skips the two ad fields; the
                // event is still submitted.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(fm.appContext);
                enter.set("ads_tracking_id", info.getId());
                enter.set("limit_ads_tracking", Boolean.valueOf(info.isLimitAdTrackingEnabled()));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                fm.onPlayServicesUnavailable();
            } catch (GooglePlayServicesRepairableException e) {
                fm.onPlayServicesUnavailable();
            }
        }
        if (fm.navFrom != null) {
            enter.set(UsageEvent.CommonEventData.nav_from, fm.navFrom);
            fm.onNavFromReported();
        }
        enter.submit();
    }
}
