/*
 * Watches a User and, only on MAGAZINES_CHANGED, pushes the user's current magazines into the
 * profile fragment's grid on the main thread. Every other message is ignored.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.Observer;

/** Shows the user's magazines again on the profile's grid when they change. */
class UserObserver implements Observer<User, User.Message, Object> {
    final ProfileFragmentScrolling fragment;

    UserObserver(ProfileFragmentScrolling fragment) {
        this.fragment = fragment;
    }

    @Override
    public void notify(final User user, User.Message message, Object arg) {
        if (message == User.Message.MAGAZINES_CHANGED) {
            // The grid is a view, so it is changed only from the main thread.
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs rather than when it is posted, since the grid
                    // can be null by then.
                    if (fragment.magazineGrid != null) {
                        fragment.magazineGrid.setMagazines(user.getMagazines());
                    }
                }
            });
        }
    }
}
