/*
 * A PopupWindow subclass with no added behaviour; its one constructor only passes the context to
 * PopupWindow.
 */
package flipboard.gui;

import android.content.Context;
import android.widget.PopupWindow;

/** A popover shown next to what was tapped (a section link's menu, ...). */
public class FLPopoverWindow extends PopupWindow {
    public FLPopoverWindow(Context context) {
        super(context);
    }
}
