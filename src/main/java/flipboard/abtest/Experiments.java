/*
 * Holds the active tests as a map from test id to group, shared by all callers and guarded by the
 * class lock. A config load replaces the whole map through setActiveTests; callers then check one
 * id with isActive or read every pair as one string.
 */
package flipboard.abtest;

import java.util.Map;
import java.util.TreeMap;

/** The A/B tests this install takes part in, test id to group, as the config names them. */
public class Experiments {
    /**
     * A TreeMap keeps ids sorted, so the string is the same for the same set of tests.
     */
    private static final Map<String, String> activeTests = new TreeMap<>();

    public static synchronized void setActiveTests(Map<String, String> tests) {
        // Clearing first makes each call a full replacement, and a null map leaves no tests
        // active.
        activeTests.clear();
        if (tests != null) {
            activeTests.putAll(tests);
        }
    }

    /** The active tests as "id:group" pairs joined by commas, or null when there are none. */
    public static synchronized String getActiveTests() {
        if (activeTests.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> test : activeTests.entrySet()) {
            // A comma goes only before the later pairs: {b=2, a=1} gives "a:1,b:2".
            sb.append(sb.length() == 0 ? "" : ",").append(test.getKey()).append(':').append(test.getValue());
        }
        return sb.toString();
    }

    public static synchronized boolean isActive(String testId) {
        return activeTests.containsKey(testId);
    }
}
