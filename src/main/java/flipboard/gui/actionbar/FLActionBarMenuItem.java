/*
 * Plain state read by FLActionBar.setMenu; the constructor is package-private, so items outside
 * this package come from FLActionBarMenu.addItem.
 */
package flipboard.gui.actionbar;

import android.view.MenuItem;
import android.view.View;

/** One entry of an FLActionBarMenu: its title, icon, whether the bar shows it, and what a tap does. */
public class FLActionBarMenuItem {
    final CharSequence title;
    /**
     * 0 means no icon, so the bar shows a text button with the title instead.
     */
    int iconId;
    /**
     * Defaults to NEVER, so a new item stays out of the bar until setShowAsAction is called.
     */
    int showAsAction = MenuItem.SHOW_AS_ACTION_NEVER;
    /** Runs when the entry's view in the bar is tapped, with that view. */
    public View.OnClickListener clickHandler;

    FLActionBarMenuItem(CharSequence title) {
        this.title = title;
    }

    public FLActionBarMenuItem withIcon(int iconId) {
        this.iconId = iconId;
        return this;
    }

    /** MenuItem.SHOW_AS_ACTION_ALWAYS or IF_ROOM puts the entry in the bar. */
    public void setShowAsAction(int showAsAction) {
        this.showAsAction = showAsAction;
    }
}
