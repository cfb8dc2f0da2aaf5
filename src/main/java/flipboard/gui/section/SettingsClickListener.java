/*
 * Handles the profile's settings button: the DebouncingOnClickListener base class decides which
 * clicks reach doClick, and doClick opens the settings from the fragment's activity.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.util.ActivityUtil;

/** Debounced settings button handler of the profile: opens the settings. */
final class SettingsClickListener extends DebouncingOnClickListener {
    final ProfileFragmentScrolling fragment;

    SettingsClickListener(ProfileFragmentScrolling fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        // getActivity is read at click time, so it is null if the fragment is no longer attached.
        ActivityUtil.showSettings(fragment.getActivity());
    }
}
