package flipboard.gui.personal;

import flipboard.activities.FlipboardFragment;

/** The table-of-contents list; the first commit holds only its filter. */
public class TocDrawerListFragment extends FlipboardFragment {
    /** What the list shows: followed topics or followed people. */
    public enum Filter { TOPICS, PEOPLE }
}
