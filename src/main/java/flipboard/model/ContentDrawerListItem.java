/*
 * The common contract for drawer rows: each implementer reports a type code, text and an icon, and
 * whether it is enabled and editable.
 */
package flipboard.model;

/** A row of the app's drawer lists: a header, a section, a notification. */
public interface ContentDrawerListItem {
    /** 1 header, 4 section, 12 section row of a list, others feed items. */
    int getItemType();

    String getName();

    String getDescription();

    String getIcon();

    boolean isDisabled();

    boolean canEdit();
}
