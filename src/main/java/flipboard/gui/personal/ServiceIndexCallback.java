/*
 * An implementer is answered through ok with the page's rows, or through fail with the error's
 * text.
 */
package flipboard.gui.personal;

import flipboard.model.ContentDrawerListItem;

import java.util.List;

/** Gets one page of a service's index: its rows, or why it failed. */
public interface ServiceIndexCallback {
    void ok(List<ContentDrawerListItem> list);

    void fail(String errorMessage);
}
