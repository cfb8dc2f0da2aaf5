/*
 * Finds the section by the sid extra, or wraps that id in a bare Section, then shows its items in
 * a ViewPager. The pages are rebuilt from section.items each time the section notifies. onCreate
 * registers the activity as the section's observer and on the user's event bus, and onDestroy
 * undoes both, so the two must stay paired. Selecting a page and changing the scroll state both
 * update each video page's offset from the current page; selecting also marks the new item read.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewIntf;
import flipboard.gui.item.TabletItem;
import flipboard.gui.item.VideoDetailTabletView;
import flipboard.gui.item.VideoItemTablet;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Observer;
import flipboard.util.SocialHelper;

/**
 * Shows a section's items as pages, a video through VideoItemTablet; a tap on a video shows its
 * detail over the pages. Opened with the section's remote id in the extra "sid"; a section without
 * items is fetched first. The item of each page shown is marked read; a long press on a page offers
 * the item's actions.
 */
public class SectionTabletActivity extends FlipboardActivity implements ViewPager.OnPageChangeListener,
        Observer<Section, Section.Message, Object> {
    Section section;
    FrameLayout root;
    ViewPager pager;
    /**
     * Last state from onPageScrollStateChanged; any value other than idle means a drag or settle
     * is under way.
     */
    int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Null while no detail is shown; back checks it to choose between closing the detail and
     * leaving.
     */
    VideoDetailTabletView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = getIntent().getStringExtra("sid");
        section = flipboardManager.user.getSection(sid);
        // An unknown id gets a new section holding only its remote id, and with no items it is
        // fetched below.
        if (section == null) {
            Section.Meta meta = new Section.Meta();
            meta.remoteid = sid;
            section = new Section(meta);
        }
        pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Read live from the section, so after notifyDataSetChanged the count follows the
                // section.
                return section.items.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(container, section.items.get(position));
                container.addView(page);
                // The offset is the page's distance from the current page: position 5 with current
                // 3 gives 2, and position 2 gives -1.
                if (page instanceof TabletItem) {
                    ((TabletItem) page).onPageOffsetChange(isInteractive(), position - pager.getCurrentItem());
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }

            /** Pages are made again from the section's items after each change of them. */
            @Override
            public int getItemPosition(Object page) {
                // Reporting every page as gone makes notifyDataSetChanged drop and rebuild all
                // pages, so no page has to be matched to its item's new place.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }
        });
        pager.addOnPageChangeListener(this);
        root = new FrameLayout(this);
        root.addView(pager);
        setContentView(root);
        section.addObserver(this);
        flipboardManager.user.eventBus.register(this);
        // Only an empty section is fetched on open; a section that has items is shown as it is.
        if (section.items.isEmpty()) {
            section.fetchNew(false);
        }
        // The listener only hears later selections, so the first page is marked read here; with no
        // items this does nothing.
        markRead(0);
    }

    /** Pages follow the section's items: those that have come, and those taken out. */
    @Override
    public void notify(Section sender, Section.Message message, Object argument) {
        // Rebuilds on every message, whatever it carries; the current page is then marked read,
        // since its item may be new.
        pager.getAdapter().notifyDataSetChanged();
        markRead(pager.getCurrentItem());
    }

    /** Says why an item was taken out of view. */
    @Subscribe
    public void onItemHidden(SectionFragment.ItemHidden event) {
        getToast().showMessage(0, getString(event.messageId));
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate; without this the bus and the section would keep
        // a reference to this destroyed activity.
        flipboardManager.user.eventBus.unregister(this);
        section.removeObserver(this);
        super.onDestroy();
    }

    /** Marks the item of the page at the position read, here and on the server. */
    void markRead(int position) {
        // A position past the end, such as 0 on an empty section, gives no item. The isRead check
        // means this screen sends each item to the server at most once.
        FeedItem item = position < section.items.size() ? section.items.get(position) : null;
        if (item != null && !item.isRead) {
            item.isRead = true;
            flipboardManager.markItemAsRead(section, item);
        }
    }

    /** The menu of a page's item: like or unlike it, or its share options. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Only text pages set the item as their tag and register for this menu, so a video page
        // never opens it.
        final FeedItem item = (FeedItem) view.getTag();
        menu.add(item.isLiked() ? R.string.item_menu_unlike : R.string.item_menu_like).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // likeItem is called under either label; the label only shows the current state.
                SocialHelper.likeItem(item, SectionTabletActivity.this, section);
                return true;
            }
        });
        menu.add(R.string.item_menu_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                SocialHelper.showItemShareOptions(SectionTabletActivity.this, section, item);
                return true;
            }
        });
    }

    View createPage(ViewGroup container, final FeedItem item) {
        if ("video".equals(item.type)) {
            // Inflated without attaching to the container, because instantiateItem adds the page
            // itself.
            VideoItemTablet page = (VideoItemTablet) getLayoutInflater().inflate(R.layout.video_item_tablet, container, false);
            page.bindItem(section, item);
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetail(item);
                }
            });
            return page;
        }
        FLTextView page = new FLTextView(this);
        page.setText(item.title);
        page.setTag(item);
        registerForContextMenu(page);
        return page;
    }

    void showDetail(FeedItem item) {
        if (detailView == null) {
            // Inflated once and kept; later taps only give it the new item.
            detailView = (VideoDetailTabletView) getLayoutInflater().inflate(R.layout.video_detail_tablet, root, false);
            root.addView(detailView);
        }
        detailView.setItem(item);
    }

    /** Closes a shown detail first. */
    @Override
    public void onBackPressed() {
        if (detailView != null) {
            root.removeView(detailView);
            detailView = null;
        } else {
            super.onBackPressed();
        }
    }

    boolean isInteractive() {
        return scrollState != ViewPager.SCROLL_STATE_IDLE;
    }

    /** Tells each video page where it now is. */
    void updatePageOffsets() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof TabletItem) {
                // Each child's position is looked up from its item, because a pager child's index
                // is not its page position.
                int position = section.items.indexOf(((FLViewIntf) page).getItem());
                ((TabletItem) page).onPageOffsetChange(isInteractive(), position - pager.getCurrentItem());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updatePageOffsets();
        markRead(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored before the offsets are updated, so isInteractive gives every page the new state.
        scrollState = state;
        updatePageOffsets();
    }
}
