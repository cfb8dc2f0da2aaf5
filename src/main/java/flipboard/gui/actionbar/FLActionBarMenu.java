/*
 * An ordered list of FLActionBarMenuItem built through addItem, which resolves the title from a
 * string resource and returns the item so its icon, show mode and click handler can be set
 * afterwards.
 */
package flipboard.gui.actionbar;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The entries an FLActionBar shows on its end side. */
public class FLActionBarMenu {
    final Context context;
    /**
     * The order in which items are added is the order their buttons appear in the bar.
     */
    final List<FLActionBarMenuItem> items = new ArrayList<>();

    public FLActionBarMenu(Context context) {
        this.context = context;
    }

    public FLActionBarMenuItem addItem(int titleId) {
        FLActionBarMenuItem item = new FLActionBarMenuItem(context.getText(titleId));
        items.add(item);
        return item;
    }
}
