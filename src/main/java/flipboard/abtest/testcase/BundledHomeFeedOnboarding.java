/*
 * Enabled exactly when the config has made this test id active, checked again on each call.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;

public class BundledHomeFeedOnboarding {
    public static final String TEST_ID = "bundled_home_feed_onboarding";

    public static boolean isEnabled() {
        return Experiments.isActive(TEST_ID);
    }
}
