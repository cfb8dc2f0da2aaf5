/*
 * Hosts the table-of-contents grid of the user's sections, with pull-to-refresh and drag-to-trash.
 * onCreateView builds the views, installs TocViewAdapter and wires drag and touch listeners that
 * move the trash button and set hoverOverTrash. It then fills the grid through setSections and
 * registers as an observer of the user until onDestroyView. When the user reports
 * SECTIONS_CHANGED, the grid is rebuilt on the main thread and a refresh is requested.
 * refreshSections submits one update request for all non-cover sections; when it completes, it
 * stops any refresh spinner and redraws the grid, and onResume calls it when the last refresh is
 * over ten minutes old.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import flipboard.activities.FlipboardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.Callback;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

/** Fragment that shows the Table of Contents. */
public class TocGridFragment extends FlipboardFragment implements SwipeRefreshLayout.OnRefreshListener, Observer {
    FLDynamicGridView gridView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Shared with TocViewAdapter, which slides it aside on a drop and back one second later.
     */
    ImageButton trashButton;
    /** True if the topic picker tile is added to the grid. */
    boolean showTopicPicker;
    /**
     * True while the current drag's touch is over the trash button; the touch listener writes it,
     * and TocViewAdapter.onItemDropped consumes and clears it.
     */
    boolean hoverOverTrash;
    /** The time this fragment last refreshed. */
    private long lastRefreshTime;

    /**
     * The only registration shown is on the user in onCreateView, so sender is cast to User. The grid
     * update is posted through FlipboardManager instead of running inside this callback.
     */
    @Override
    public void notify(Object sender, Object arg, Object arg2) {
        final User user = (User) sender;
        // Any other user message is ignored.
        if ((User.Message) arg == User.Message.SECTIONS_CHANGED) {
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    setSections(user.sections);
                    refreshSections(false);
                }
            });
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment creation, so setSections adds or omits the picker tile for this
        // fragment's whole life.
        showTopicPicker = !User.shouldHideTopicPicker();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(inflater.getContext(), R.layout.fragment_toc_grid, null);
        trashButton = (ImageButton) rootView.findViewById(R.id.trash_view);
        gridView = (FLDynamicGridView) rootView.findViewById(R.id.grid);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.brand_alt_1);
        refreshLayout.setOnRefreshListener(this);
        gridView.setViewAdapter(new TocViewAdapter(this));
        gridView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Leaving the grid moves the trash button its full width left; any other event
                // while dragging moves it only half out, so a width of 100 gives a translationX of
                // -50.
                if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                    trashButton.animate().translationX(-trashButton.getWidth()).setDuration(225);
                } else if (gridView.dragging) {
                    trashButton.animate().translationX(-trashButton.getWidth() + trashButton.getWidth() / 2).setDuration(225);
                }
                // Returning true keeps this listener receiving the rest of the drag's events.
                return true;
            }
        });
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gridView.dragging) {
                    // The previous state is remembered so the icon is swapped only when the hover
                    // state flips, not on every move.
                    boolean wasHover = hoverOverTrash;
                    // The touch is over the trash button
                    hoverOverTrash = event.getX() < trashButton.getRight() && event.getY() > trashButton.getTop() &&
                            event.getY() < trashButton.getBottom();
                    if (wasHover != hoverOverTrash) {
                        if (hoverOverTrash) {
                            trashButton.setImageResource(R.drawable.trash_hover);
                        } else {
                            trashButton.setImageResource(R.drawable.trash);
                        }
                    }
                }
                // Returns false so the grid still handles the touch itself.
                return false;
            }
        });
        setSections(FlipboardManager.instance.user.sections);
        // Removed again in onDestroyView().
        FlipboardManager.instance.user.addObserver(this);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        FlipboardManager.instance.user.removeObserver(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The limit is 1000*60*10 = 600000 ms, or ten minutes. lastRefreshTime starts at 0, so the
        // first resume refreshes unless the device booted less than ten minutes ago.
        if ((SystemClock.elapsedRealtime() - lastRefreshTime) > 1000 * 60 * 10) {
            // Showing the spinner makes the completion callback, which checks isRefreshing, clear
            // it and stamp the time.
            refreshLayout.setRefreshing(true);
            refreshSections(false);
        }
    }

    private void setSections(List<Section> sections) {
        // This is a copy, so dropping the cover entry leaves user.sections untouched. It is empty
        // until the user's data has arrived. Sections hidden from the TOC get no tile.
        List<Section> tocSections = new ArrayList<Section>(sections);
        // Iterates the original list while removing from the copy, so the loop never modifies the
        // list it walks.
        for (Section section : sections) {
            if (!section.showInToc) {
                tocSections.remove(section);
            }
        }
        // The cover stories section is not shown as a tile
        Section coverStorySection = tocSections.isEmpty() ? null : tocSections.get(0);
        // Only the first remaining entry is checked, after hidden sections were dropped.
        if (coverStorySection != null && coverStorySection.isCoverStories()) {
            tocSections.remove(0);
        }
        if (showTopicPicker) {
            String label = FlipboardApplication.instance.getResources().getString(R.string.topic_picker_grid_title);
            // A synthetic section with remoteid "topic_picker", which TocViewAdapter recognises
            // for its view type and click route.
            Section topicPickerSection = new Section("topic_picker", label, null, null, true);
            topicPickerSection.meta.userid = FlipboardManager.instance.user.uid;
            // The topic picker is appended last, after the real sections.
            tocSections.add(topicPickerSection);
        }
        gridView.setItems(tocSections);
    }

    final void refreshSections(boolean userInitiated) {
        // userInitiated is true only when the call comes from the pull gesture in onRefresh.
        Flap.UpdateRequest updateRequest = FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.user,
                userInitiated, false);
        updateRequest.priority = 2;
        List<Section> sections = new ArrayList<Section>(FlipboardManager.instance.user.sections);
        for (Section section : sections) {
            // Cover stories are left out of the update, as they are out of the grid; sections
            // hidden from the TOC are still updated.
            if (!section.isCoverStories()) {
                updateRequest.addSection(section, null, null);
            }
        }
        // UI work is posted to the main thread rather than done inside this callback.
        updateRequest.callback = new Callback<Void>() {
            @Override
            public void onResult(Void param) {
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a refresh that showed the spinner, from a pull or from onResume,
                        // stops it and records the completion time; a refresh after a sections
                        // change only redraws.
                        if (refreshLayout.isRefreshing()) {
                            FlipboardManager.instance.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setRefreshing(false);
                                    lastRefreshTime = SystemClock.elapsedRealtime();
                                }
                            });
                        }
                        // Redraws the tiles so that updated preview items appear.
                        gridView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        };
        updateRequest.submit();
        // Stamped at submit and again when the spinner is cleared, so onResume() does not start a second
        // refresh while one is pending.
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onRefresh() {
        // A pull gesture counts as user-initiated.
        refreshSections(true);
    }

}
