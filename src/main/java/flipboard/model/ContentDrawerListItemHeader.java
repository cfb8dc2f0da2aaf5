/*
 * A header row of type 1 that labels the rows below it with a category string.
 */
package flipboard.model;

/** A header row: its title, and the category of the rows under it. */
public class ContentDrawerListItemHeader extends ContentDrawerListItemBase {
    public String category;

    /**
     * Description and icon stay null.
     */
    public ContentDrawerListItemHeader(String title, String category) {
        this.title = title;
        this.category = category;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
