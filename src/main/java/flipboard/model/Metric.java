package flipboard.model;

/** A count on a profile: its type ("follower", "magazineCount", "articles"), the count and its label. */
public class Metric {
    public String type;
    public int raw;
    public String displayName;
}
