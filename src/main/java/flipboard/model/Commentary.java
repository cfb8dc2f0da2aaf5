/*
 * A model filled by Gson that holds the profile metrics list sent with an item; the list is null
 * when the JSON has none.
 */
package flipboard.model;

import java.util.List;

/** The social figures the server sends along with an item. */
public class Commentary {
    public List<Metric> profileMetrics;
}
