/*
 * A section drawer row, item type 4, that can copy its fields from a Magazine.
 */
package flipboard.model;

/** A section as the config and drawer lists describe it. */
public class ConfigSection extends ContentDrawerListItemBase {
    public Object remoteid;
    public String service;

    /**
     * Overwrites all five fields, and the magazine's image URL becomes the row icon.
     */
    public void fillWithMagazine(Magazine magazine) {
        remoteid = magazine.remoteid;
        title = magazine.title;
        description = magazine.description;
        icon = magazine.image;
        service = magazine.service;
    }

    @Override
    public int getItemType() {
        return 4;
    }
}
