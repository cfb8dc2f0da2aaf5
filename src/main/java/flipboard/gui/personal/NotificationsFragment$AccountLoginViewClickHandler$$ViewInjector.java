/*
 * Routes clicks on the sign-in layout's create-account and sign-in buttons to the matching
 * AccountLoginViewClickHandler methods, once buildView's anonymous branch calls
 * ButterKnife.inject(loginViewClickHandler, v).
 */
package flipboard.gui.personal;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import flipboard.app.R;

public class NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector implements ButterKnife.Injector<NotificationsFragment.AccountLoginViewClickHandler> {
  public void inject(ButterKnife.Finder finder, final NotificationsFragment.AccountLoginViewClickHandler target, Object source) {
    View view;
    // The same local view variable is reused for both lookups; each listener captures the final
    // target, not the view.
    view = finder.findRequiredView(source, R.id.create_account_button, "method 'onClickCreateAccount'");
    view.setOnClickListener(
      new Button.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickCreateAccount();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.sign_in_button, "method 'onClickLogin'");
    view.setOnClickListener(
      new Button.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickLogin();
        }
      }
    );
  }

  /**
   * Empty because the handler keeps no view fields; the listeners stay attached to the buttons.
   */
  public void reset(flipboard.gui.personal.NotificationsFragment.AccountLoginViewClickHandler target) {
  }
}
