package flipboard.gui.section;

import butterknife.ButterKnife;

import flipboard.gui.section.scrolling.header.ProfileHeaderView;

public class ProfileFragmentScrolling$$ViewInjector implements ButterKnife.Injector<ProfileFragmentScrolling> {
  /**
   * findRequiredView throws if a view is absent, so every layout injected into the fragment must
   * contain the header and both buttons.
   */
  public void inject(ButterKnife.Finder finder, final ProfileFragmentScrolling target, Object source) {
    target.headerView = (ProfileHeaderView) finder.findRequiredView(source, 2131493530, "field 'headerView'");
    finder.<android.view.View>findRequiredView(source, 2131493673, "method 'onClickFindFriends'").setOnClickListener(new FindFriendsClickListener(target));
    finder.<android.view.View>findRequiredView(source, 2131493674, "method 'onClickSettings'").setOnClickListener(new SettingsClickListener(target));
  }

  /**
   * Only the header field is cleared; the click listeners stay on their views.
   */
  public void reset(ProfileFragmentScrolling target) {
    target.headerView = null;
  }
}
