/*
 * Adapts a list of Magazine objects to an FLDynamicGridView. The constructor registers itself as
 * the grid's adapter and setMagazines hands the list to the grid. The grid then calls back getView
 * for each tile and onItemClick for each tap. Every item uses the single TocGridTile view type,
 * and dragging is off for all items.
 */
package flipboard.gui.section.scrolling.component;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.personal.TocGridTile;
import flipboard.model.ConfigSection;
import flipboard.model.Magazine;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;

import java.util.List;

/** A grid of a user's magazines under a header; a tap opens the magazine. */
public class MagazineGridComponent implements FLDynamicGridView.ViewAdapter {
    final FlipboardActivity activity;
    public final FLDynamicGridView gridView;

    public MagazineGridComponent(FlipboardActivity activity, FLDynamicGridView gridView) {
        this.activity = activity;
        this.gridView = gridView;
        gridView.setViewAdapter(this);
    }

    public void addHeader(View header) {
        gridView.addHeaderView(header);
    }

    public void setMagazines(List<Magazine> magazines) {
        gridView.setItems(magazines);
    }

    @Override
    public int getViewTypeCount() {
        // One view type, numbered 0 below, so any recycled view is a TocGridTile and the cast in
        // getView holds.
        return 1;
    }

    @Override
    public int getItemViewType(Object item) {
        return 0;
    }

    @Override
    public View getView(int index, Object item, View reusableView) {
        Magazine magazine = (Magazine) item;
        // A recycled tile is reused as it is; every field is set again below, so no text from an
        // earlier magazine is left.
        TocGridTile tile = (TocGridTile) (reusableView != null ? reusableView : View.inflate(activity, R.layout.toc_grid_tile, null));
        tile.titleView.setText(magazine.title);
        tile.subtitleView.setText(magazine.description);
        if (magazine.image != null) {
            tile.imageView.setImage(magazine.image);
        } else {
            // Needed when tiles are reused: without it a recycled tile would keep the previous
            // magazine's image.
            tile.imageView.clear();
        }
        return tile;
    }

    @Override
    public void onItemClick(Object item) {
        ConfigSection config = new ConfigSection();
        config.fillWithMagazine((Magazine) item);
        // The magazine is opened through a new Section built from a ConfigSection filled with it,
        // and "profile" is passed to openSection as given.
        ActivityUtil.openSection(activity, new Section(config), "profile");
    }

    /** Magazines are not draggable, so nothing is ever dropped. */
    @Override
    public void onItemDropped(int index, Object draggedItem, int targetIndex, Object targetItem) {
    }

    @Override
    public boolean isDraggable(Object item) {
        return false;
    }
}
