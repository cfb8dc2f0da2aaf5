package flipboard.gui.item;

import flipboard.gui.FLViewIntf;

/** A view that shows one item in detail. */
public interface DetailView extends FLViewIntf {
}
