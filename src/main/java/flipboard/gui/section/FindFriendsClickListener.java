/*
 * Debounced click handler for the profile's find-friends button: it opens the find-friends screen
 * from the fragment's activity for the current user's uid, marking the profile as the source.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.util.ActivityUtil;

final class FindFriendsClickListener extends DebouncingOnClickListener {
  final ProfileFragmentScrolling fragment;

  FindFriendsClickListener(ProfileFragmentScrolling fragment) {
    this.fragment = fragment;
  }

  @Override public void doClick(View view) {
    ActivityUtil.showFindFriends(fragment.getActivity(), FlipboardManager.instance.user.uid, UsageEvent.FollowFrom.profile);
  }
}
