package flipboard.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewIntf;
import flipboard.gui.item.TabletItem;
import flipboard.gui.item.VideoDetailTabletView;
import flipboard.gui.item.VideoItemTablet;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Observer;

/**
 * Shows a section's items as pages, a video through VideoItemTablet; a tap on a video shows its
 * detail over the pages. Opened with the section's remote id in the extra "sid"; a section without
 * items is fetched first.
 */
public class SectionTabletActivity extends FlipboardActivity implements ViewPager.OnPageChangeListener,
        Observer<Section, Section.Message, Object> {
    Section section;
    FrameLayout root;
    ViewPager pager;
    int scrollState = ViewPager.SCROLL_STATE_IDLE;
    VideoDetailTabletView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = getIntent().getStringExtra("sid");
        section = flipboardManager.user.getSection(sid);
        if (section == null) {
            Section.Meta meta = new Section.Meta();
            meta.remoteid = sid;
            section = new Section(meta);
        }
        pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return section.items.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(container, section.items.get(position));
                container.addView(page);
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
        if (section.items.isEmpty()) {
            section.fetchNew(false);
        }
    }

    /** A section not fetched yet shows its pages once its items have come. */
    @Override
    public void notify(Section sender, Section.Message message, Object argument) {
        pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        section.removeObserver(this);
        super.onDestroy();
    }

    View createPage(ViewGroup container, final FeedItem item) {
        if ("video".equals(item.type)) {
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
        return page;
    }

    void showDetail(FeedItem item) {
        if (detailView == null) {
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
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        updatePageOffsets();
    }
}
