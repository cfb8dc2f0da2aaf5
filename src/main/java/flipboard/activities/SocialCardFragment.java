package flipboard.activities;

import flipboard.gui.dialog.FLDialogFragment;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/** The social card of an item (its likes, comments and shares); the first commit shows nothing of it. */
public class SocialCardFragment extends FLDialogFragment {
    public FeedItem item;
    public Section section;
    /** Set when the card is placed in a screen's fragment container rather than shown as a dialog. */
    public boolean embedded;
    /** Set when the app's root screen is the tabbed one. */
    public boolean tabStyle;

    public void setTheme(int theme) {
        setStyle(STYLE_NORMAL, theme);
    }
}
