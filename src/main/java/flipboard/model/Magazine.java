/*
 * Plain magazine data; ConfigSection.fillWithMagazine copies it into a drawer row.
 */
package flipboard.model;

/** A magazine a user made or follows. */
public class Magazine {
    public String remoteid;
    public String title;
    public String description;
    public String image;
    public String service;
}
