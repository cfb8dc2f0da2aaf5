/*
 * A plain data holder for one profile count, listed in Account.UserInfo.metrics.
 */
package flipboard.model;

/** A count on a profile: its type ("follower", "magazineCount", "readers", ...), the count, its text and its label. */
public class Metric {
    public String type;
    public int raw;
    public String value;
    public String displayName;
}
