/*
 * Holds only the template's name; no layout logic lives here.
 */
package flipboard.model;

/** A layout for a page of a section's items. */
public class SectionPageTemplate {
    public String name;
}
