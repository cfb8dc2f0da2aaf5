/*
 * Builds the profile screen inside a FrameLayout whose one child is either a logged-in layout
 * (profile header plus magazine grid) or a login prompt, chosen by whether the user has a
 * flipboard account. createContentView picks the layout, injects views and click handlers, then
 * binds the header and magazines. Observers registered between onCreate and onDestroy keep the
 * screen current. An account update rebinds the header and grid on the main thread, while account
 * creation rebuilds the whole content through ContentRefreshTask. Metric taps on the header open
 * followers, scroll the magazine grid or show articles.
 */
package flipboard.gui.section;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.section.scrolling.component.MagazineGridComponent;
import flipboard.gui.section.scrolling.component.MetricBarComponent;
import flipboard.gui.section.scrolling.header.ProfileHeaderView;
import flipboard.model.Metric;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.ActivityUtil;
import flipboard.util.Observer;

public class ProfileFragmentScrolling extends FlipboardFragment implements MetricBarComponent.OnMetricClickListener {
    private AccountLoginViewClickHandler loginClickHandler;

    // Set by ProfileFragmentScrolling$$ViewInjector
    protected ProfileHeaderView headerView;

    /**
     * Assigned only in the logged-in branch of createContentView, so it stays null while only the
     * login prompt has been built; every user of it null-checks first.
     */
    MagazineGridComponent magazineGrid;

    /**
     * Root created once in onCreateView; ContentRefreshTask empties and refills it, so the content
     * can switch layouts without recreating the fragment's view.
     */
    FrameLayout container;

    /**
     * Both observers are registered in onCreate and removed in onDestroy; keep those two paired so no
     * stale fragment keeps receiving updates.
     */
    private SectionsAndAccountObserver sectionsAndAccountObserver = new SectionsAndAccountObserver(this);
    private UserObserver userObserver = new UserObserver(this);

    public static ProfileFragmentScrolling newInstance() {
        return new ProfileFragmentScrolling();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlipboardManager.instance.addObserver(sectionsAndAccountObserver);
        FlipboardManager.instance.user.addObserver(userObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = new FrameLayout(getActivity());
        this.container.addView(createContentView(inflater, this.container));
        return this.container;
    }

    View createContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView;
        User user = FlipboardManager.instance.user;
        // A non-null flipboard account selects the logged-in layout; the same value, possibly
        // null, is later passed to the header's bind.
        Account fbAccount = user.getAccount("flipboard");
        boolean accountExists = fbAccount != null;
        if (accountExists) {
            contentView = inflater.inflate(R.layout.logged_in_header, container, false);
            // Inflated without a parent because the grid takes it as a header; injecting the
            // fragment into it fills headerView and wires the find-friends and settings buttons.
            View magazineHeader = inflater.inflate(R.layout.profile_magazine_header, null);
            ButterKnife.inject(this, magazineHeader);

            FLDynamicGridView gridView = (FLDynamicGridView) contentView.findViewById(R.id.profile_magazines_grid);
            magazineGrid = new MagazineGridComponent((FlipboardActivity) getActivity(), gridView);
            magazineGrid.addHeader(magazineHeader);
            // This layout has no login buttons, so any handler from an earlier build is dropped.
            loginClickHandler = null;
        } else {
            contentView = inflater.inflate(R.layout.pager_item_login, container, false);
            // The login layout must also hold the header view and both profile buttons, because
            // this injection requires them and headerView is used after the branch; the next
            // injection wires create-account and sign-in.
            ButterKnife.inject(this, contentView);
            loginClickHandler = new AccountLoginViewClickHandler(this);
            ButterKnife.inject(loginClickHandler, contentView);
        }

        // Runs for either layout: metric taps come back to onMetricClick, and the header is bound
        // to the account (null when logged out) and the user's uid.
        headerView.setOnMetricClickListener(this);
        headerView.setShowActionBar(false);
        headerView.bind(fbAccount, user.uid);
        if (magazineGrid != null) {
            magazineGrid.setMagazines(user.getMagazines());
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlipboardManager.instance.removeObserver(sectionsAndAccountObserver);
        FlipboardManager.instance.user.removeObserver(userObserver);
    }

    // region Click Handlers

    static class AccountLoginViewClickHandler {
        private final ProfileFragmentScrolling fragment;

        AccountLoginViewClickHandler(ProfileFragmentScrolling fragment) {
            this.fragment = fragment;
        }

        public void onClickCreateAccount(View v) {
            ActivityUtil.startCreateAccount((FlipboardActivity) fragment.getActivity(), "magazine");
        }

        public void onClickLogin(View v) {
            // Sign-in is opened through the manager's URI handling, with the flipboard service
            // named in the query.
            FlipboardManager.instance.openUri((FlipboardActivity) fragment.getActivity(), Uri.parse("example://signin-open/?service=flipboard"), -1);
        }
    }

    // endregion

    // region Observers

    private static class SectionsAndAccountObserver implements Observer {
        final ProfileFragmentScrolling fragment;

        private SectionsAndAccountObserver(ProfileFragmentScrolling fragment) {
            this.fragment = fragment;
        }

        @Override
        public void notify(Object observed, Object message, Object collection) {
            // Any message other than the two account events below is ignored.
            FlipboardManager.SectionsAndAccountMessage updateMessage = (FlipboardManager.SectionsAndAccountMessage) message;
            if (updateMessage == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED) {
                // User and account are read on the notifying thread; only the view updates are
                // posted to the main thread.
                final User user = FlipboardManager.instance.user;
                final Account account = user.getAccount("flipboard");
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs later on the main thread, so it uses whatever headerView and
                        // magazineGrid hold at that time.
                        fragment.headerView.bind(account, user.uid);
                        if (fragment.magazineGrid != null) {
                            fragment.magazineGrid.setMagazines(user.getMagazines());
                        }
                    }
                });
            } else if (updateMessage == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
                // A newly created account needs the logged-in layout rather than the login prompt,
                // so the whole content is rebuilt instead of rebound.
                FlipboardManager.instance.postOnMainThread(new ContentRefreshTask(fragment));
            }
        }
    }

    // endregion

    @Override
    public void onMetricClick(Metric metric) {
        User user = FlipboardManager.instance.user;
        // Anonymous users get no action for any metric.
        if (!user.isAnonymous()) {
            switch (metric.type) {
                case "follower": {
                    Account account = user.getAccount("flipboard");
                    if (user.uid != null) {
                        ActivityUtil.showFollowers((FlipboardActivity) getActivity(), user.uid, account.getName(), metric.raw);
                    }
                } break;
                case "magazineCount":
                    if (magazineGrid != null) {
                        // Scrolls to position 0 when the grid adapter has no item list, otherwise
                        // to the grid's firstItemPosition, with no offset from the top.
                        magazineGrid.gridView.smoothScrollToPositionFromTop(FLDynamicGridView.FLDynamicGridAdapter.getItems(magazineGrid.gridView.adapter) == null ? 0 : magazineGrid.gridView.firstItemPosition, 0);
                    }
                    break;
                // Metric types other than these three fall through the switch with no action.
                case "articles":
                    ActivityUtil.showArticles((FlipboardActivity) getActivity());
                    break;
            }
        }
    }
}
