/*
 * Wires the login prompt's two buttons to an AccountLoginViewClickHandler. Create-account and
 * sign-in each get a DebouncingOnClickListener that passes the clicked view to the matching
 * handler method, and both ids must exist in the source view. No fields are stored on the target,
 * so reset has nothing to clear.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector implements ButterKnife.Injector<ProfileFragmentScrolling.AccountLoginViewClickHandler> {
  public void inject(ButterKnife.Finder finder, final ProfileFragmentScrolling.AccountLoginViewClickHandler target, Object source) {
    finder.<View>findRequiredView(source, R.id.create_account_button, "method 'onClickCreateAccount'").setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickCreateAccount(view);
      }
    });
    finder.<View>findRequiredView(source, R.id.sign_in_button, "method 'onClickLogin'").setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickLogin(view);
      }
    });
  }

  public void reset(ProfileFragmentScrolling.AccountLoginViewClickHandler target) {
  }
}
