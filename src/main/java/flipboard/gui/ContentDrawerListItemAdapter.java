/*
 * Adapts a list of drawer rows for a ListView. The adapter keeps its own list, which setItems
 * replaces. It reports two view types, so a recycled view is only ever reused for the same kind of
 * row. getView fills either a header layout or an item layout with name, optional description and
 * an icon.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ContentDrawerListItem;

import java.util.ArrayList;
import java.util.List;

/** Shows drawer rows: headers (type 1) by their title, other rows with name, description and icon. */
public class ContentDrawerListItemAdapter<T extends ContentDrawerListItem> extends BaseAdapter {
    final FlipboardActivity activity;
    /**
     * The adapter's own list, so changes to the caller's list show only after the next setItems.
     */
    final List<T> items = new ArrayList<>();

    public ContentDrawerListItemAdapter(FlipboardActivity activity) {
        this.activity = activity;
    }

    public void setItems(List<T> newItems) {
        items.clear();
        // A null list leaves the adapter empty.
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item type other than 1 shares view type 0, so a header's view is never handed back
        // for a normal row.
        return getItem(position).getItemType() == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        if (item.getItemType() == 1) {
            // A header shows its name in upper case; a null name passes null to setText.
            View view = convertView != null ? convertView : View.inflate(activity, R.layout.content_drawer_section_header, null);
            ((FLTextIntf) view.findViewById(R.id.title)).setText(item.getName() == null ? null : item.getName().toUpperCase());
            return view;
        }
        View view = convertView != null ? convertView : View.inflate(activity, R.layout.content_drawer_item, null);
        ((FLTextIntf) view.findViewById(R.id.section_title)).setText(item.getName());
        FLTextIntf description = (FLTextIntf) view.findViewById(R.id.description_title_label);
        description.setText(item.getDescription());
        // Only a null description hides the label; an empty string still takes its space.
        description.setVisibility(item.getDescription() == null ? View.GONE : View.VISIBLE);
        FLImageView icon = (FLImageView) view.findViewById(R.id.section_image_view);
        // An icon is an image's address, or the name of one of the app's drawables.
        int drawable = item.getIcon() == null ? 0 : activity.getResources().getIdentifier(item.getIcon(), "drawable", activity.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, which sends the icon to the
        // image-address branch.
        if (drawable != 0) {
            // Clearing first drops any load a recycled view started for its earlier row, so that
            // load cannot cover this drawable.
            icon.clear();
            icon.setImageResource(drawable);
        } else if (item.getIcon() != null) {
            icon.setImage(item.getIcon());
        } else {
            // No icon at all leaves the view blank, without the placeholder.
            icon.clear();
        }
        return view;
    }
}
