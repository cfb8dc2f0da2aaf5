package flipboard.gui.section;

import android.view.LayoutInflater;
import android.view.View;

class ContentRefreshTask implements Runnable {
    final ProfileFragmentScrolling fragment;

    ContentRefreshTask(ProfileFragmentScrolling fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skips the rebuild when getActivity() is null, since the inflater is created from it.
        if (fragment.getActivity() == null)
            return;
        View contentView = fragment.createContentView(LayoutInflater.from(fragment.getActivity()), fragment.container);
        // New content is built before the old is removed, so a failed build leaves the old content
        // in place.
        fragment.container.removeAllViews();
        fragment.container.addView(contentView);
    }
}
