/*
 * Binds a profile fragment to an inflated view: the header view goes into headerView, and the
 * find-friends and settings buttons get listeners holding the fragment. Every lookup is required,
 * so a view missing any id fails injection; reset clears only headerView, so the button listeners
 * stay attached.
 */
package flipboard.gui.section;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.section.scrolling.header.ProfileHeaderView;

public class ProfileFragmentScrolling$$ViewInjector implements ButterKnife.Injector<ProfileFragmentScrolling> {
  public void inject(ButterKnife.Finder finder, final ProfileFragmentScrolling target, Object source) {
    target.headerView = (ProfileHeaderView) finder.findRequiredView(source, R.id.profile_header_view, "field 'headerView'");
    finder.<android.view.View>findRequiredView(source, R.id.profile_find_friends_button, "method 'onClickFindFriends'").setOnClickListener(new FindFriendsClickListener(target));
    finder.<android.view.View>findRequiredView(source, R.id.profile_settings_button, "method 'onClickSettings'").setOnClickListener(new SettingsClickListener(target));
  }

  public void reset(ProfileFragmentScrolling target) {
    target.headerView = null;
  }
}
