/*
 * Shows the signed-in user's notifications section as a list, or an account prompt for anonymous
 * users, inside a FrameLayout whose child can be swapped later. onCreateView calls buildView,
 * which registers this fragment on the section and starts a fetch through observeSection. When the
 * section reports END_UPDATE, notify() rebuilds the rows in populateList, and PopulateListTask
 * applies them on the main thread. A swipe refresh calls observeSection again. A second observer,
 * registered in onCreate and removed in onDestroy, rebuilds the view through RebuildViewTask once
 * an account is created. Row clicks open a section, a social card, or nothing, depending on the
 * item type.
 */
package flipboard.gui.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SocialCardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.ActivityUtil;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the notifications list, split into a "shared with you" group and all other notifications.
 * When FlipboardManager.instance.user.isAnonymous() is true, a sign-in prompt is shown instead of the list.
 */
public class NotificationsFragment extends FlipboardFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener , Observer{

    /**
     * These three views are set only when ButterKnife.inject runs in buildView's signed-in branch,
     * and they stay null while the sign-in layout is shown.
     */
    ListView listView;
    FLTextView emptyStateText;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true when a social card is opened under the TAB root style. Nothing in this class
     * sets it back to false.
     */
    public boolean tabStyleSelected;
    /**
     * Created in buildView only when the notifications section exists. PopulateListTask replaces
     * its items on every END_UPDATE.
     */
    ContentDrawerListItemAdapter<ContentDrawerListItem> adapter;
    private Section notificationsSection;
    /**
     * Records whether this fragment is registered on notificationsSection, so that onDestroy() and
     * notify() unregister it only while it is.
     */
    private boolean isObservingSection = false;
    /**
     * Together with lastTopItemId, this decides the "no new notifications" toast. For example, the
     * first END_UPDATE with top id "a" only records "a". A later refresh whose top id is still "a"
     * posts the toast. An empty list yields "" each time and also toasts from the second load on.
     */
    private boolean hasLoadedOnce = false;
    private String lastTopItemId;
    /**
     * Non-null only while the sign-in layout is the current child; buildView resets it on the
     * signed-in branch.
     */
    private NotificationsFragment.AccountLoginViewClickHandler loginViewClickHandler;
    /**
     * The root returned from onCreateView. RebuildViewTask removes its children and adds the new
     * view, so the fragment's root view itself never changes.
     */
    FrameLayout frameContainer;

    /**
     * Created with the fragment, registered in onCreate and removed in onDestroy, so it listens
     * for the whole fragment lifetime, not just while a view exists.
     */
    private NotificationsFragment.SectionsAndAccountObserver sectionsAndAccountObserver
            = new NotificationsFragment.SectionsAndAccountObserver(this);

    @Override
    public void notify(Object sender, Object update, Object arg) {
        // The casts assume this observer is registered only on Section objects sending
        // Section.Message values, as observeSection does.
        Section section  = (Section)sender;
        Section.Message message = (Section.Message) update;
        List<FeedItem> items = section.items;
        // After END_UPDATE, EXCEPTION or RELOGIN with section.isEndOfFeed() true, observation stops. The
        // next swipe refresh registers again through observeSection().
        if ((message == Section.Message.END_UPDATE || message == Section.Message.EXCEPTION ||
                message == Section.Message.RELOGIN) && section.isEndOfFeed()) {
            section.removeObserver(this);
            isObservingSection = false;
        }

        // Section ids are pushed to FlipboardManager only when there is at least one item.
        if (items != null && !items.isEmpty()) {
            FlipboardManager.setSectionIds(section, items);
        }

        // "" stands for a null or empty list, so the equals check below never sees a null
        // receiver. lastTopItemId starts null, but hasLoadedOnce keeps the first load from
        // comparing.
        String topItemId;
        if (items != null && !items.isEmpty()) {
            topItemId = items.get(0).id;
        } else {
            topItemId = "";
        }

        // Only END_UPDATE redraws. EXCEPTION and RELOGIN only affect the unregistering above, so a
        // failed refresh leaves the old rows in place.
        if (message == Section.Message.END_UPDATE) {
            populateList(section);

            if (hasLoadedOnce && topItemId.equals(lastTopItemId)) {
                // The refresh brought no new top item
                FlipboardManager.instance.postOnMainThread(new LoadedToastTask(this));
            }
            hasLoadedOnce = true;
            lastTopItemId = topItemId;

            // The spinner is stopped only on END_UPDATE, and only if a pull gesture started it.
            if (swipeRefreshLayout.isRefreshing()) {
                // Stop the refresh indicator
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh FrameLayout is made for every view creation, and buildView's result becomes its
        // only child.
        frameContainer = new FrameLayout(getActivity());
        View v = buildView(inflater, frameContainer);
        frameContainer.addView(v);
        return frameContainer;
    }

    /**
     * Returns null when FlipboardManager.instance.user is null. The list layout and the sign-in layout are
     * inflated against the given container without attaching to it.
     */
    View buildView(LayoutInflater inflater, ViewGroup container){
        // There are three outcomes: no user gives null, a signed-in user gets the list layout, and
        // an anonymous user gets the sign-in layout.
        View v = null;
        if (FlipboardManager.instance.user != null) {
            if (!FlipboardManager.instance.user.isAnonymous()) {
                v = inflater.inflate(R.layout.fragment_notifications, container, false);
                // Injection must come first, because swipeRefreshLayout and listView are null
                // until this call.
                ButterKnife.inject(this, v);
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setOnRefreshListener(this);
                swipeRefreshLayout.setColorSchemeResources(R.color.brand_red);

                notificationsSection = FlipboardManager.instance.user.getNotificationsSection();
                if (notificationsSection != null) {
                    // The adapter must exist before populateList, because the PopulateListTask it
                    // posts writes into fragment.adapter.
                    adapter = new ContentDrawerListItemAdapter<ContentDrawerListItem>((FlipboardActivity) getActivity());
                    // Starts a fetch, while populateList right after shows whatever the section
                    // already holds, so the list is not blank while the fetch runs.
                    observeSection();
                    populateList(notificationsSection);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                }
                loginViewClickHandler = null;
            } else {
                v = inflater.inflate(R.layout.sign_into_flipboard_view_sign_in, container, false);
                FLTextView text = (FLTextView) v.findViewById(R.id.text);
                text.setText(FlipboardApplication.instance.getString(R.string.notifications_empty_state));

                // The handler receives the sign-in buttons' clicks through its own injector. The
                // list fields stay null on this branch.
                loginViewClickHandler = new AccountLoginViewClickHandler(this);
                ButterKnife.inject(loginViewClickHandler, v);
            }
        }
        return v;
    }

    /**
     * Builds the adapter contents in this order: shared header, "sharedwith" items and the
     * shared-with-you entry, then the others header, the other items, and a trailing
     * NotificationsSectionItem while section.isEndOfFeed() is false. The list is handed to PopulateListTask
     * instead of being set here.
     */
    private void populateList(Section section) {
        Resources resources = FlipboardApplication.instance.getResources();
        // Every row object goes into one of two lists. The shared group always ends with the
        // shared-with-you entry, and the others group may end with a load-more row.
        List<FeedItem> notificationItems = section.items;
        List<ContentDrawerListItem> sharedWithYouList = new ArrayList<ContentDrawerListItem>();
        List<ContentDrawerListItem> othersList = new ArrayList<ContentDrawerListItem>();

        // Shared with you should only disappear when peer-to-peer sharing is entirely disabled
        if (!FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing) {
            sharedWithYouList.add(new ContentDrawerListItemHeader(resources.getString(R.string.notification_shared_with_you_title), null));
            othersList.add(new ContentDrawerListItemHeader(resources.getString(R.string.notifications_title), null));
        }

        User user = FlipboardManager.instance.user;
        boolean emptyStateVisible = false;

        if (notificationItems != null) {
            for (FeedItem item : notificationItems) {
                // Items for which user.isMuted(item, section remote id) is true are left out of both
                // groups.
                if (!user.isMuted(item, section.meta.remoteid)) {
                    // Rows are split on the exact string "sharedwith". Every other notification
                    // type, including "follow", goes to the others group.
                    if (item.notificationType.equals("sharedwith")) {
                        sharedWithYouList.add(item);
                    } else {
                        othersList.add(item);
                    }
                }
            }
        }

        // A fresh entry is built on each call and appended after the shared items.
        ConfigSection sharedWithYouFlippable = new ConfigSection();
        sharedWithYouFlippable.icon = "content_guide_shared_with_you";
        sharedWithYouFlippable.remoteid = "auth/flipboard/curator/magazine/sharedwithyou";
        sharedWithYouFlippable.setName(resources.getString(R.string.notifications_shared_with_you_flippable));
        // The backing section is added only if the user lacks it, so repeated populateList calls
        // do not add duplicates. showInToc false keeps it out of the table of contents.
        if (FlipboardManager.instance.user.getSection("auth/flipboard/curator/magazine/sharedwithyou") == null) {
            Section sharedWithYou = new Section("auth/flipboard/curator/magazine/sharedwithyou", "", null, null, false);
            sharedWithYou.showInToc = false;
            FlipboardManager.instance.user.addSection(sharedWithYou);
        }
        sharedWithYouList.add(sharedWithYouFlippable);

        if (!section.isEndOfFeed()) {
            // When the adapter asks this row for its type, it requests more items, and the
            // section's next END_UPDATE repopulates the list.
            othersList.add(new NotificationsSectionItem(this, section));
        }

        // The empty state shows when nothing follows the "notifications" header, which is there
        // only while sharing is enabled.
        if (othersList.size() == (FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing ? 0 : 1)) {
            // For example, with sharing enabled, every item muted or "sharedwith", and the end of
            // the feed reached, othersList holds only the header, so its size is 1 and the empty
            // state shows. If more can be fetched, the load-more row makes the size 2 and the
            // empty state stays hidden.
            emptyStateVisible = true;
        }

        // When sharing is disabled the shared group was still built, including the section added
        // above, but it is left out of the final list.
        List<ContentDrawerListItem> fullList = new ArrayList<ContentDrawerListItem>(sharedWithYouList.size() + othersList.size());
        if (!FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing) {
            fullList.addAll(sharedWithYouList);
        }
        fullList.addAll(othersList);
        // Views and the adapter are touched only inside the posted task, not during the section
        // callback.
        FlipboardManager.instance.postOnMainThread(new PopulateListTask(this, fullList, emptyStateVisible, resources));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The row is read from the parent's adapter by position, not from the fragment's own list.
        ContentDrawerListItem item = (ContentDrawerListItem) parent.getAdapter().getItem(position);
        int itemType = item.getItemType();
        if (!item.isDisabled()) {
            // Type 12 is the load-more row from NotificationsSectionItem. Rows of type 1 are
            // ignored as well, and disabled rows never act.
            if (itemType != 1 && itemType != 12) {
                if (itemType == 4) {
                    // Type 4 rows are cast to ConfigSection. A new Section is built from it and
                    // added to the user on every click before the activity opens.
                    ConfigSection configSection = (ConfigSection) item;
                    Section section = new Section(configSection);
                    FlipboardManager.instance.user.addSection(section);
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Bundle usageExtras = new Bundle();
                        usageExtras.putString("source", "userSectionList");
                        startActivity(section.createIntent(activity, usageExtras));
                    }
                } else {
                    // Any other type is cast to FeedItem. An item without section links does
                    // nothing.
                    FeedItem feedItem = (FeedItem) item;
                    // A non-follow item with referrers and a section link opens a social card
                    // built from its first section link and first referrer. Any other item with a
                    // section link opens that section directly.
                    if (!feedItem.notificationType.equals("follow") && feedItem.referredByItems != null && !feedItem.referredByItems.isEmpty()
                            && feedItem.sectionLinks != null && !feedItem.sectionLinks.isEmpty()) {
                        // Present social cards
                        FeedSectionLink link = feedItem.sectionLinks.get(0);
                        FeedItem referringItem = feedItem.referredByItems.get(0);

                        Section section = new Section(link);

                        SocialCardFragment fragment = new SocialCardFragment();
                        fragment.item = referringItem;
                        fragment.section = section;
                        fragment.embedded = true;
                        fragment.setTheme(R.style.social_card_style);
                        // Under the TAB root style both the card and this fragment record tab
                        // style; otherwise only the card's flag is set.
                        if(FlipboardManager.instance.getRootScreenStyle()== FlipboardManager.RootScreenStyle.TAB){
                            fragment.tabStyle = true;
                            tabStyleSelected = true;
                        }else{
                            fragment.tabStyle = false;
                        }
                        FlipboardActivity activity = (FlipboardActivity) getActivity();
                        // The card is added only while the host activity is active, so a click at
                        // any other time is dropped. The back-stack name "social_card" lets Back
                        // pop it.
                        if (activity != null && activity.active) {
                            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).addToBackStack("social_card").commit();
                        }
                    } else if (feedItem.sectionLinks != null && !feedItem.sectionLinks.isEmpty()) {
                        FeedSectionLink link = feedItem.sectionLinks.get(0);
                        Section section = new Section(link);

                        // The section is added to the user and opened with "contentGuide" and
                        // "notifications" usage extras.
                        FlipboardManager.instance.user.addSection(section);
                        Bundle usageExtras = new Bundle();
                        usageExtras.putString("source", "contentGuide");
                        usageExtras.putString("rootGroupIdentifier", "notifications");
                        startActivity(section.createIntent(getActivity(), usageExtras));
                    }
                }
            }
        }
    }

    /**
     * Paired with onDestroy(), which removes the same account observer.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView keeps account-created messages coming even
        // while the view is being rebuilt.
        FlipboardManager.instance.addObserver(this.sectionsAndAccountObserver);
    }

    /**
     * Unregisters from the section now returned by getNotificationsSection(), which is taken to be the one registered
     * in buildView.
     */
    @Override
    public final void onDestroy(){
        super.onDestroy();
        // notify() may already have unregistered after the end of the feed, and the flag prevents
        // a second removal.
        if (isObservingSection) {
            FlipboardManager.instance.user.getNotificationsSection().removeObserver(this);
            isObservingSection = false;
        }
        FlipboardManager.instance.removeObserver(this.sectionsAndAccountObserver);
    }

    public static void startNotificationsActivity(Activity activity) {
        // Opens the notifications screen in GenericFragmentActivity, titled with the notifications
        // string.
        Intent intent = new Intent(activity, GenericFragmentActivity.class);
        intent.putExtra("fragment_type", GenericFragmentActivity.TYPE_NOTIFICATIONS);
        intent.putExtra("fragment_title", activity.getString(R.string.notifications_title));
        activity.startActivity(intent);
        User user = FlipboardManager.instance.user;
        // Zeroes the unread count after launching, and notifies user observers only when the count
        // was non-zero, so a count already at zero sends no message.
        if (user.unreadNotificationCount != 0) {
            user.unreadNotificationCount = 0;
            user.notifyObservers(User.Message.UNREAD_NOTIFICATIONS_UPDATED, null);
        }
    }

    /**
     * Registers before fetchNew(true), so this fragment is already listening when the section reports.
     * notify() unregisters again when the update ends.
     */
    private void observeSection() {
        // Called for every refresh, so each pull re-registers, sets the flag and starts a new
        // fetch.
        notificationsSection.addObserver(this);
        isObservingSection = true;
        notificationsSection.fetchNew(true);
    }

    @Override
    public final void onRefresh() {
        observeSection();
    }

    /**
     * Reacts only to FLIPBOARD_ACCOUNT_CREATED and ignores every other SectionsAndAccountMessage.
     */
    private class SectionsAndAccountObserver implements Observer {

        final NotificationsFragment notificationsFragment;

        private SectionsAndAccountObserver(NotificationsFragment fragment) {
            notificationsFragment = fragment;
        }

        @Override
        public void notify(Object observable, Object updateMessage, Object updatedObject) {
            FlipboardManager.SectionsAndAccountMessage message = (FlipboardManager.SectionsAndAccountMessage) updateMessage;
            if (message == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
                // The rebuild is handed to FlipboardManager.postOnMainThread instead of running inside the
                // callback.
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The task runs synchronously inside the posted Runnable and rebuilds
                        // against the current user, so a newly created account replaces the
                        // sign-in prompt with the list.
                        new RebuildViewTask(notificationsFragment).run();
                    }
                });
            }
        }
    }

    /** The sign-in prompt's buttons: make a Flipboard account, or sign in to one. */
    static class AccountLoginViewClickHandler {
        final NotificationsFragment fragment;

        AccountLoginViewClickHandler(NotificationsFragment fragment) {
            this.fragment = fragment;
        }

        void onClickCreateAccount() {
            // Passes the literal "notifications" as the source to the create-account flow.
            ActivityUtil.startCreateAccount((FlipboardActivity) fragment.getActivity(), "notifications");
        }

        void onClickLogin() {
            // Sign-in goes through FlipboardManager.openUri with a fixed sign-in URI instead of
            // starting an activity here.
            FlipboardManager.instance.openUri((FlipboardActivity) fragment.getActivity(), Uri.parse("example://signin-open/?service=flipboard"), -1);
        }
    }
}
