/*
 * Callers that hold this type can set text and visibility without knowing the concrete view class.
 */
package flipboard.gui;

/** What the app's text views share, so a layout may use any of them. */
public interface FLTextIntf {
    void setText(CharSequence text);

    void setVisibility(int visibility);
}
