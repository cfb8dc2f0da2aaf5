/*
 * The items live in FLDynamicGridAdapter, grouped three to a list row, and each row's tiles are
 * built fresh on every getView. A long press on a draggable tile sets dragging and dragIndex. From
 * then on the grid intercepts every touch. MOVE events are reported to the drag listener as
 * made-up DragEvents. UP finds the tile beneath, moves the dragged item there, redraws and tells
 * the view adapter. CANCEL drops the tile back on itself.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of items under optional header views. A view adapter makes each item's tile and answers
 * its taps; a long press picks up a draggable tile, and lifting the finger drops it on the tile
 * beneath, which reorders the items.
 */
public class FLDynamicGridView extends ListView {
    /** Makes the tiles of a grid's items and answers what is done to them. */
    public interface ViewAdapter {
        int getViewTypeCount();

        int getItemViewType(Object item);

        View getView(int index, Object item, View reusableView);

        void onItemClick(Object item);

        /** The item at index was dropped on the one at targetIndex (its own index when dropped off the items). */
        void onItemDropped(int index, Object draggedItem, int targetIndex, Object targetItem);

        boolean isDraggable(Object item);
    }

    public final FLDynamicGridAdapter adapter = new FLDynamicGridAdapter();
    /** True from the long press that picks up a tile until it is dropped. */
    public boolean dragging;
    /** The list position of the first row of items, after the headers. */
    public int firstItemPosition;
    /**
     * Rows hold three tiles; the last row may be partly filled.
     */
    final int numColumns = 3;
    /**
     * While null, getCount is 0 and nothing is drawn; setViewAdapter then redraws with the items
     * already set.
     */
    ViewAdapter viewAdapter;
    /**
     * The index into adapter.items of the tile picked up; meaningful only while dragging.
     */
    private int dragIndex;
    private OnDragListener dragListener;

    public FLDynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setAdapter(adapter);
        // A pull-to-refresh parent then lets a dragged tile keep the gesture (requestDisallowInterceptTouchEvent).
        setNestedScrollingEnabled(true);
    }

    /** The listener hears the grid's own tile drags: started, moved over the grid, or moved off it. */
    @Override
    public void setOnDragListener(OnDragListener listener) {
        // Kept in a field as well, because View offers no public way to read its listener back.
        super.setOnDragListener(listener);
        dragListener = listener;
    }

    private void tellDrag(int action, float x, float y) {
        if (dragListener != null) {
            // DragEvent has no public factory: its parcelable form starts with action, x and y.
            Parcel parcel = Parcel.obtain();
            parcel.writeInt(action);
            parcel.writeFloat(x);
            parcel.writeFloat(y);
            parcel.setDataPosition(0);
            dragListener.onDrag(this, DragEvent.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
    }

    public void setViewAdapter(ViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        adapter.notifyDataSetChanged();
    }

    public void setItems(List<?> items) {
        // A copy, so drags reorder this list and not the caller's.
        adapter.items = new ArrayList<Object>(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public FLDynamicGridAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
        // Kept up to date as each header is added, since item rows start right after the last
        // header.
        firstItemPosition = getHeaderViewsCount();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A long press let go without moving ends its drag here: the grid sees no UP of its own then.
        if (dragging && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            return onTouchEvent(ev);
        }
        // While dragging, every touch is taken from the tiles so that this grid's onTouchEvent
        // sees the whole gesture.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The test is in the grid's own coordinates: a point left of or above it, or at or
            // past its width or height, counts as off the grid.
            boolean over = ev.getX() >= 0 && ev.getY() >= 0 && ev.getX() < getWidth() && ev.getY() < getHeight();
            tellDrag(over ? DragEvent.ACTION_DRAG_LOCATION : DragEvent.ACTION_DRAG_EXITED, ev.getX(), ev.getY());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // The drop target is the draggable tile under the finger, or the dragged tile itself
            // when there is none.
            drop(itemIndexAt((int) ev.getX(), (int) ev.getY()));
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture puts the item back; onItemDropped is still called, with
            // targetIndex equal to the drag index.
            drop(dragIndex);
        }
        // Consumes every event while dragging, so the list does not scroll.
        return true;
    }

    /** The draggable item under the point, or the dragged one's own index. */
    private int itemIndexAt(int x, int y) {
        // pointToPosition gives -1 off any row, which turns into a negative row and falls back to
        // the drag index.
        int row = pointToPosition(x, y) - getHeaderViewsCount();
        // For example, with width 900, x 450 and one header, x*3/900 gives column 1; at list
        // position 3 the row is 2, so the index is 7. Math.max guards a zero width, and Math.min
        // caps the column at 2.
        int index = row * numColumns + Math.min(numColumns - 1, x * numColumns / Math.max(1, getWidth()));
        // The empty cells of a partly filled last row, and tiles that are not draggable, fall back
        // to the tile's own index.
        if (row < 0 || index >= adapter.items.size() || !viewAdapter.isDraggable(adapter.items.get(index))) {
            return dragIndex;
        }
        return index;
    }

    private void drop(int targetIndex) {
        // Cleared first, so touches after the drop reach the list as usual.
        dragging = false;
        // The grid took the gesture from the DOWN on; it ends here, not in ListView's own UP.
        stopNestedScroll();
        // Both items are read before the list is changed, since the move shifts indices.
        Object dragged = adapter.items.get(dragIndex);
        Object target = adapter.items.get(targetIndex);
        // The dragged item ends up at targetIndex. For example, dragging 0 onto 2 in [A,B,C,D]
        // gives [B,C,A,D], and dragging 3 onto 1 gives [A,D,B,C].
        adapter.items.add(targetIndex, adapter.items.remove(dragIndex));
        adapter.notifyDataSetChanged();
        // Called after the list is already reordered and redrawn; the indices passed are those
        // from before the move.
        viewAdapter.onItemDropped(dragIndex, dragged, targetIndex, target);
    }

    /** Lays the items out in rows of numColumns tiles. */
    public class FLDynamicGridAdapter extends BaseAdapter {
        List<Object> items = new ArrayList<>();

        /**
         * Gives null for an empty grid; otherwise the adapter's own live list.
         */
        public static List<Object> getItems(FLDynamicGridAdapter adapter) {
            return adapter.items.isEmpty() ? null : adapter.items;
        }

        @Override
        public int getCount() {
            // Rows round up: 7 items make (7+2)/3 = 3 rows.
            return viewAdapter == null ? 0 : (items.size() + numColumns - 1) / numColumns;
        }

        @Override
        public Object getItem(int row) {
            // A row stands for its first item.
            return items.get(row * numColumns);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is never reused, so the view
            // adapter always gets a null reusableView.
            LinearLayout rowView = new LinearLayout(getContext());
            for (int column = 0; column < numColumns; column++) {
                final int index = row * numColumns + column;
                // A blank filler keeps the tiles of a short last row the same width as those
                // above.
                View tile = new View(getContext());
                if (index < items.size()) {
                    final Object item = items.get(index);
                    tile = viewAdapter.getView(index, item, null);
                    tile.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewAdapter.onItemClick(item);
                        }
                    });
                    tile.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning false leaves the long press unhandled, so no drag starts.
                            if (!viewAdapter.isDraggable(item)) {
                                return false;
                            }
                            dragging = true;
                            dragIndex = index;
                            // The drag keeps the gesture: a parent (pull to refresh) takes it no more.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            // The start point is the tile's left within its row and the row's top
                            // within the grid.
                            tellDrag(DragEvent.ACTION_DRAG_STARTED, v.getLeft(), ((View) v.getParent()).getTop());
                            return true;
                        }
                    });
                }
                // Width 0 with weight 1 gives each of the three cells an equal share of the row.
                rowView.addView(tile, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            return rowView;
        }
    }
}
