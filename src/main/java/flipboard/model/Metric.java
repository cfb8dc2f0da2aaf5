package flipboard.model;

/** A counted figure of a profile (its type, such as "readers", its value and its label). */
public class Metric {
    public String type;
    public String value;
    public String displayName;
}
