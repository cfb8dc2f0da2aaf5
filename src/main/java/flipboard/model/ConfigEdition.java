/*
 * A plain data holder for one content-guide edition; its public fields carry no behaviour or
 * checks of their own.
 */
package flipboard.model;

/** One edition of the content guide: its name, language and locale. */
public class ConfigEdition {
    public String displayName;
    public String language;
    public String locale;
    /** Set by the content server on the edition the app asked for. */
    public boolean currentEdition;
}
