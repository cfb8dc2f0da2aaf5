/*
 * A ConfigSection that also carries an index entry's row type and page key; getTitle returns the
 * inherited title.
 */
package flipboard.model;

/** A row of a service's index: a "feed" to open or a "folder" with the page key of its index. */
public class SectionListItem extends ConfigSection {
    public String type;
    public String pageKey;

    public String getTitle() {
        return title;
    }
}
