package flipboard.model;

/** A magazine a user made or follows. */
public class Magazine {
    public String remoteid;
    public String title;
}
