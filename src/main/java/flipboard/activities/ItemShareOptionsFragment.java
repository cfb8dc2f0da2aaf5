/*
 * Builds the dialog for sharing a feed item. onCreate assembles the ordered list of share targets.
 * onCreateView places them in a grid that becomes the first row of a list, followed by
 * caller-supplied option keys; grid taps are handled here and list rows by the list adapter. The
 * last tapped target's name is saved in shared preferences under pref_service_id and read back in
 * onCreate, so that target is listed first next time. extraOptionKeys must be set before
 * onCreateView reads it, and section and feedItem are read when a list option flags the item.
 */
package flipboard.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLGridView;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.WeChatServiceManager;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link flipboard.gui.dialog.FLDialogFragment} that displays the share targets and various options available for an item,
 * depending on the context.
 */
public class ItemShareOptionsFragment extends FLDialogFragment implements AdapterView.OnItemClickListener {
    final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Built in onCreate and handed to the grid adapter in onCreateView, which relies on the
     * fragment lifecycle running onCreate first.
     */
    private List<ItemShareOptionsFragment$AccountItem> accountItems;
    private WeChatServiceManager weChatServiceManager;

    public Section section;
    public FeedItem feedItem;
    /**
     * Extra list rows given as ItemListAdapter keys; null means the list shows only the
     * share-target grid.
     */
    public List<String> extraOptionKeys;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.item_share_dialog);
        weChatServiceManager = WeChatServiceManager.getInstance(SocialHelper.currentActivity);
        accountItems = new ArrayList<>();
        // The last used share target is listed first
        String serviceId = FlipboardManager.instance.prefs.getString("pref_service_id", null);
        if (serviceId != null) {
            if (serviceId.equals("wechat_chat")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.wechat_chat);
                accountItems.add(item);
            } else if (serviceId.equals("wechat_stream")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.wechat_stream);
                accountItems.add(item);
            } else if (serviceId.equals("email")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.email);
                accountItems.add(item);
            } else {
                // Any other saved name is matched first against the config names of signed-in
                // composable accounts, then against composable services that are not signed in.
                // Every match is added.
                for (ConfigService service : flipboardManager.getSignedInServices()) {
                    Account account = flipboardManager.user.getAccount(service.id);
                    if (account != null && service.canCompose) {
                        ConfigService configService = flipboardManager.getConfigService(account.getService());
                        if (serviceId.equals(configService.getName())) {
                            ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(account, configService);
                            accountItems.add(item);
                        }
                    }
                }
                for (ConfigService service : flipboardManager.config.services) {
                    if (service.canCompose && !flipboardManager.getSignedInServices().contains(service)) {
                        if (serviceId.equals(service.getName())) {
                            ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(service);
                            accountItems.add(item);
                        }
                    }
                }
            }
        }

        // Trace outside the China build with email saved: email first, then signed-in accounts,
        // then services not signed in, then other apps. Trace in the China build with nothing
        // saved: WeChat chat, WeChat stream, signed-in accounts, services not signed in, email,
        // other apps.
        if (!FlipboardManager.isChinaBuild) {
            // Skipped when the saved target already put email first, so email appears once.
            if (serviceId == null || !serviceId.equals("email")) {
                accountItems.add(new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.email));
            }
        }
        if(FlipboardManager.isChinaBuild) {
            if (serviceId == null || !serviceId.equals("wechat_chat")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.wechat_chat);
                accountItems.add(item);
            }
            if (serviceId == null || !serviceId.equals("wechat_stream")) {
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.wechat_stream);
                accountItems.add(item);
            }
        }
        // Loop over logged-in accounts, only services that support in-app compose
        for (ConfigService service : flipboardManager.getSignedInServices()) {
            Account account = flipboardManager.user.getAccount(service.id);
            if (account != null && service.canCompose) {
                // The account's config service gives the name that is compared with the saved one.
                ConfigService configService = flipboardManager.getConfigService(account.getService());
                // Skipped because the block at the top already listed this account first.
                if (serviceId != null && serviceId.equals(configService.getName())) {
                    continue;
                }
                ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(account, configService);
                accountItems.add(item);
            }
        }
        // Loop over non-logged-in services
        for (ConfigService service : flipboardManager.config.services) {
            // getSignedInServices is queried again for each service to leave out services already
            // listed as accounts.
            if (service.canCompose && !flipboardManager.getSignedInServices().contains(service)) {
                if (serviceId == null || !serviceId.equals(service.getName())) {
                    ItemShareOptionsFragment$AccountItem item = new ItemShareOptionsFragment$AccountItem(service);
                    accountItems.add(item);
                }
            }
        }
        if (FlipboardManager.isChinaBuild) {
            if (serviceId == null || !serviceId.equals("email")) {
                accountItems.add(new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.email));
            }
        }
        // Other apps is always last and is never saved as the preferred target, since onItemClick
        // stores no name for it.
        accountItems.add(new ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type.other_apps));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.item_share_dialog, container, false);
        // Size the list: fixed width on tablets, wrap content otherwise
        ListView listView = (ListView) rootview.findViewById(R.id.selections_list);
        if (FlipboardApplication.instance.isTablet) {
            int width = this.getResources().getDimensionPixelSize(R.dimen.item_share_dialog_width);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            listView.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            listView.setLayoutParams(layoutParams);
        }
        // Grid view with icon-only share targets
        View header = inflater.inflate(R.layout.item_share_dialog_header, container, false);
        FLGridView gridView = (FLGridView) header.findViewById(R.id.grid_view);
        // Grid taps come to this fragment's onItemClick; list rows are handled by the list adapter
        // set below.
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(new ItemShareOptionsFragment$AccountAdapter(this, mActivity, accountItems));
        // Add the header grid view to the listview
        final ItemShareOptionsFragment$ItemListAdapter listAdapter = new ItemShareOptionsFragment$ItemListAdapter(this, header);
        // options is still empty here; the rows below are added before this view is returned.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listAdapter);
        // Add the accounts row to the listview
        listAdapter.options.add(ItemShareOptionsFragment$ItemListAdapter.OPTION_ACCOUNTS);
        // Add any extra options to the listview
        if (extraOptionKeys != null) {
            listAdapter.options.addAll(extraOptionKeys);
        }
        return rootview;
    }

    /**
     * Picks an image URL for the current share. For a section reference it takes the smallest URL
     * of the section cover. Otherwise it takes the item's best URL for 72 by 72, falling back to
     * its primary item when that is null.
     */
    private static void prepareItemImages(FeedItem feedItem) {
        String bestFeedItemImage;
        Bundle bundle = SocialHelper.buildReferenceBundle(SocialHelper.currentItem, SocialHelper.currentSection);

        // Nothing is chosen when the reference bundle carries no type.
        if (bundle.containsKey("flipboard.extra.reference.type")) {
            String referenceType = bundle.getString("flipboard.extra.reference.type");
            if (referenceType.equals("section")) {
                FeedItem coverItem = SocialHelper.currentSection.tocItem;
                if (coverItem != null && coverItem.getCoverImage() != null) {
                    SocialHelper.currentSection.tocItem.getCoverImage().getSmallestUrl().trim();
                }
            } else {
                bestFeedItemImage = feedItem.getBestUrl(72, 72);
                if (bestFeedItemImage == null) {
                    bestFeedItemImage = feedItem.getPrimaryItem().getBestUrl(72, 72);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the manager reports busy, and the dialog stays open.
        if (!FlipboardManager.instance.isBusy()) {
            SharedPreferences sharedPreferences = FlipboardManager.instance.prefs;
            Object tag = view.getTag();
            // Only cells tagged by AccountAdapter are handled; the instanceof check also rules out
            // null.
            if (tag != null && tag instanceof ItemShareOptionsFragment$AccountItem) {
                ItemShareOptionsFragment$AccountItem accountItem = (ItemShareOptionsFragment$AccountItem) tag;
                // WeChat types save their name and prepare item images; email saves its name and
                // opens email sharing.
                if (accountItem.type == ItemShareOptionsFragment$AccountItem$Type.wechat_chat) {
                    sharedPreferences.edit().putString("pref_service_id", "wechat_chat").apply();
                    prepareItemImages(SocialHelper.currentItem);
                } else if (accountItem.type == ItemShareOptionsFragment$AccountItem$Type.wechat_stream) {
                    sharedPreferences.edit().putString("pref_service_id", "wechat_stream").apply();
                    prepareItemImages(SocialHelper.currentItem);
                } else if (accountItem.type == ItemShareOptionsFragment$AccountItem$Type.email) {
                    sharedPreferences.edit().putString("pref_service_id", "email").apply();
                    SocialHelper.shareByEmail();
                } else if (accountItem.type == ItemShareOptionsFragment$AccountItem$Type.other_apps) {
                    SocialHelper.showShareDialog();
                } else if (accountItem.account != null) {
                    sharedPreferences.edit().putString("pref_service_id", accountItem.service.getName()).apply();
                    SocialHelper.openComposeWithAccount(accountItem.account);
                } else if (accountItem.type == ItemShareOptionsFragment$AccountItem$Type.service_not_signed_in) {
                    sharedPreferences.edit().putString("pref_service_id", accountItem.service.getName()).apply();
                    SocialHelper.loginAndCompose(accountItem.service);
                }
                // The dialog is dismissed after every tagged tap, even when no branch matched.
                dismiss();
            }
        }
    }
}
