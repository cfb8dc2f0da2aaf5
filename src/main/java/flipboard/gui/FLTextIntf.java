package flipboard.gui;

/** A view that shows a text. */
public interface FLTextIntf {
    void setText(CharSequence text);
}
