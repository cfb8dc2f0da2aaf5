/*
 * Holds an item's social card dialog: the items and section it shows, how it is displayed, and
 * where it was opened from.
 */
package flipboard.activities;

import flipboard.gui.dialog.FLDialogFragment;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;

/** An item's social card (likes, comments, shares). */
public class SocialCardFragment extends FLDialogFragment {
    public FeedItem item;
    public FeedItem sourceItem;
    public FeedItem referringItem;
    public Section section;
    /** Shown as a modal dialog rather than in a screen. */
    public boolean modal;
    /** Set when the card is placed in a screen's fragment container rather than shown as a dialog. */
    public boolean embedded;
    /** Set when the app's root screen is the tabbed one. */
    public boolean tabStyle;
    public UsageEvent.SocialCardNavFrom navFrom;

    /**
     * The theme applies only if set before the dialog is created, as DialogFragment.setStyle
     * requires.
     */
    public void setTheme(int theme) {
        setStyle(STYLE_NORMAL, theme);
    }
}
