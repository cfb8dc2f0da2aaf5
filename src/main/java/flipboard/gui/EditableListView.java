/*
 * A ListView that makes its own drawer-row adapter and a progress-bar footer. setItems hides the
 * spinner and hands the rows to the adapter.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import flipboard.activities.FlipboardActivity;
import flipboard.model.ContentDrawerListItem;

import java.util.List;

/** A list of drawer rows that shows a spinner until its rows have come or loading has stopped. */
public class EditableListView extends ListView {
    final ContentDrawerListItemAdapter<ContentDrawerListItem> adapter;
    private final View spinner;

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new ProgressBar(context);
        // Added before setAdapter, which older platform versions require for footers; false keeps
        // the spinner from being selectable.
        addFooterView(spinner, null, false);
        // The context must be a FlipboardActivity, or this cast throws.
        adapter = new ContentDrawerListItemAdapter<>((FlipboardActivity) context);
        setAdapter(adapter);
    }

    public void setItems(List<ContentDrawerListItem> items) {
        stopLoading();
        adapter.setItems(items);
    }

    /**
     * Nothing here shows the spinner again once it is hidden.
     */
    public void stopLoading() {
        spinner.setVisibility(View.GONE);
    }
}
