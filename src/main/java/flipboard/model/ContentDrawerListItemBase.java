/*
 * A base drawer row that keeps name, description and icon in public fields; subclasses add only
 * their item type and any extra data.
 */
package flipboard.model;

/** A drawer row with a name, a description and an icon, enabled and editable. */
public abstract class ContentDrawerListItemBase implements ContentDrawerListItem {
    public String title;
    public String description;
    public String icon;

    /**
     * Sets the same title field that getName returns.
     */
    public void setName(String name) {
        title = name;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean canEdit() {
        return true;
    }
}
