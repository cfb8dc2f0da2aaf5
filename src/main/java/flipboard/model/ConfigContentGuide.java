/*
 * Holds the list of editions parsed from the content guide; a plain data holder.
 */
package flipboard.model;

import java.util.List;

/** The content server's contentGuide.json: the editions a user can choose from. */
public class ConfigContentGuide {
    public List<ConfigEdition> editions;
}
