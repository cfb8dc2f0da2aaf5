/*
 * Lists the signed-in user's own magazines, then a header and the magazines they follow, in a
 * drawer list. onCreate registers the fragment as a User observer and onDestroy removes it. A
 * MAGAZINES_CHANGED message posts a rebuild to the main thread. The adapter exists only between
 * onCreateView and onDestroyView, and the posted rebuild checks for that. A click on a magazine
 * row finds or creates the user's Section for it and, in TAB root style only, opens it when the
 * device is online.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLToast;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.Magazine;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.RootScreenStyle;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User.Message;
import flipboard.usage.UsageEvent;
import flipboard.util.JavaUtil;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing a user's own and followed magazines.
 */
public class MagazinesDrawerFragment extends Fragment implements AdapterView.OnItemClickListener, Observer {
    /**
     * Null before onCreateView and after onDestroyView; the posted rebuild in notify skips the
     * refresh while it is null.
     */
    MagazineAdapter adapter;

    @Override
    public void notify(Object sender, Object update, Object arg) {
        // The cast assumes every update from the observed User is a User.Message; any message
        // other than MAGAZINES_CHANGED is ignored.
        User.Message message = (User.Message) update;
        if (message == User.Message.MAGAZINES_CHANGED) {
            // reload
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The rebuild is posted, so the fragment may have dropped its adapter in onDestroyView()
                    // before this runs; then nothing is refreshed.
                    if (adapter != null) {
                        // getDrawerItems returns null while the user is not ready, and getCount
                        // then reports an empty list.
                        adapter.items = getDrawerItems();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = FlipboardManager.instance.user;
        // Observed while the user is not ready too, so the magazines show once the user's data arrives.
        if (user != null) {
            user.addObserver(this);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The magazine_drawer layout's root must be a ListView for this cast.
        ListView listView = (ListView) View.inflate(inflater.getContext(), R.layout.magazine_drawer, null);
        // In TAB style the profile header becomes list position 0, which is why onItemClick shifts
        // positions by one in that style.
        if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB) {
            UserProfile userProfile = (UserProfile) inflater.inflate(R.layout.user_profile, null);
            // Added before setAdapter, which older Android versions require for header views.
            listView.addHeaderView(userProfile);
        }

        adapter = new MagazineAdapter();
        List<ContentDrawerListItem> drawerItems = getDrawerItems();

        adapter.items = drawerItems;
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        User user = FlipboardManager.instance.user;
        if (user != null) {
            user.removeObserver(this);
        }
    }


    class MagazineAdapter extends BaseAdapter {
        List<ContentDrawerListItem> items;

        @Override
        public int getCount() {
            // items is null when no user is ready, which yields an empty list rather than an
            // exception.
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public final ContentDrawerListItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ContentDrawerListItem item = getItemAt(position);
            // Type 4 rows are magazines built as ConfigSection, and type 1 rows are headers; these
            // are the only two types rendered.
            if (item.getItemType() == 4) {
                Holder holder;
                if (convertView != null) {
                    view = convertView;
                    holder = (Holder) view.getTag();
                    // A recycled row is cleared first so the previous magazine's icon does not
                    // remain if no new image is set below.
                    holder.icon.clear();
                } else {
                    view = View.inflate(getActivity(), R.layout.content_drawer_item, null);
                    holder = new Holder();
                    view.setTag(holder);
                    holder.titleView = (FLTextIntf) view.findViewById(R.id.section_title);
                    holder.subtitleView = (FLTextIntf) view.findViewById(R.id.description_title_label);
                    holder.icon = (FLImageView) view.findViewById(R.id.section_image_view);
                    // Size is applied only on first inflation, because recycled rows keep the
                    // layout params set here.
                    ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
                    layoutParams.width = FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.content_drawer_item_image_size);
                    layoutParams.height = FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.content_drawer_item_image_size);
                }

                holder.titleView.setText(item.getName());
                // A null or empty description uses GONE rather than INVISIBLE, so the row
                // collapses to the title alone.
                if (item.getDescription() != null && !item.getDescription().equals("")) {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setText(item.getDescription());
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }

                String image = item.getIcon();
                // The literal string "null" counts as a missing icon, the same as a null
                // reference.
                if (image != null && !image.equals("null")) {
                    holder.icon.setImage(image);
                } else if (item instanceof ConfigSection) {
                    ConfigSection section = (ConfigSection) item;
                    if (section.remoteid != null) {
                        // Falls back to the icon of the config service whose id matches the
                        // section's remoteid, converted to a string.
                        ConfigService service = FlipboardManager.instance.getConfigService(String.valueOf(section.remoteid));
                        holder.icon.setImage(service.getIcon());
                    } else {
                        holder.icon.clear();
                    }
                }

            } else if (item.getItemType() == 1) {
                Holder holder;
                if (convertView != null) {
                    view = convertView;
                    // Reuse is only correct because getItemViewType gives headers their own type,
                    // so this convertView is always a header view.
                    holder = (Holder) view.getTag();
                } else {
                    view = View.inflate(getActivity(), R.layout.content_drawer_section_header, null);
                    holder = new Holder();
                    // Header holders only set titleView; their subtitleView and icon stay null.
                    holder.titleView = (FLTextIntf) view.findViewById(R.id.title);
                    view.setTag(holder);
                }

                String category = ((ContentDrawerListItemHeader) item).category;
                // The my-magazines header is matched case-insensitively against the localized
                // section name and replaced with the user's own name.
                if (category != null
                        && category.equalsIgnoreCase(FlipboardApplication.instance.getResources().getString(R.string.my_magazines_section_name))) {
                    User user = FlipboardManager.instance.user;
                    if (user.hasAccount("flipboard")) {
                        Account flipboardAccount = user.getAccount("flipboard");
                        String name = flipboardAccount.getName();
                        if (name == null || name.length() == 0) {
                            // Falls back to the screen name when the account name is null or
                            // empty; the title is then uppercased, for example "jane" shows as
                            // "JANE".
                            name = flipboardAccount.userInfo.screenname;
                        }
                        holder.titleView.setText(name.toUpperCase());
                    } else {
                        // Without a flipboard account this header shows no title at all.
                        holder.titleView.setVisibility(View.GONE);
                    }
                } else {
                    // Other headers show their own title uppercased; the followed header is
                    // created with an already uppercased title and a null category.
                    holder.titleView.setText(((ContentDrawerListItemHeader) item).title.toUpperCase());
                }
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            ContentDrawerListItem item = getItemAt(position);
            int typeIndex = 0;
            // Headers map to type 1 and every other row to type 0, matching the two types declared
            // by getViewTypeCount.
            if (item.getItemType() == 1)
                typeIndex = 1;
            return typeIndex;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Create a list of drawer items from the current user's account
     */
    public final List<ContentDrawerListItem> getDrawerItems() {
        // Stays null when there is no user or the user is not ready; adapter code treats null as
        // an empty list.
        List<ContentDrawerListItem> items = null;
        User user = FlipboardManager.instance.user;
        if (user != null && user.isReady()) {
            items = new ArrayList<ContentDrawerListItem>();

            // add user's magazines
            List<Magazine> userMagazines = user.getMagazines();
            // Own magazines come first with no header of their own. They use plain ConfigSection,
            // so their editability is left to that class.
            if (userMagazines != null && userMagazines.size() > 0) {
                for (Magazine magazine : userMagazines) {
                    ConfigSection item = new ConfigSection();
                    item.fillWithMagazine(magazine);
                    items.add(item);
                }
            }

            // add followed magazines
            List<Magazine> followed = FlipboardManager.instance.user.followedMagazines;
            if (followed != null && !followed.isEmpty()) {
                // The followed header is added only when at least one followed magazine exists, so
                // no empty section appears.
                String followedHeader =  FlipboardApplication.instance.getString(R.string.followed_magazines_header).toUpperCase();
                items.add(new ContentDrawerListItemHeader(followedHeader, null));
                for (Magazine magazine : followed) {
                    // The anonymous subclass returns false from canEdit for followed magazines,
                    // which other users own.
                    ConfigSection item = new ConfigSection() {
                        @Override
                        public boolean canEdit() {
                            return false;
                        }
                    };
                    item.fillWithMagazine(magazine);
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // if we're showing the user profile, the first item is that view
        FlipboardManager.RootScreenStyle style = FlipboardManager.instance.getRootScreenStyle();
        if (style == FlipboardManager.RootScreenStyle.TAB) {
            // Without this shift, a click in TAB mode would resolve to the row below the one
            // tapped. The profile header itself, at position 0, is no magazine row.
            position--;
            // A tap on the profile header gives position -1 after the shift and is ignored.
            if (position < 0) {
                return;
            }
        }

        ContentDrawerListItem item = adapter.getItemAt(position);
        // Header rows are ignored on click; only type 4 magazine rows navigate.
        if (item.getItemType() == 4) {
            ConfigSection configSection = (ConfigSection) item;
            User user = FlipboardManager.instance.user;

            // The section is found by the magazine's remoteid. If missing, it is created from the
            // ConfigSection and added to the user, so later lookups find it.
            Section section = user.getSection((String) configSection.remoteid);
            if (section == null) {
                section = new Section(configSection);
                user.addSection(section);
            }

            // Outside TAB style this method only registers the section and starts no activity.
            if (style == FlipboardManager.RootScreenStyle.TAB) {
                // this fragment will only be in GenericFragmentActivity
                GenericFragmentActivity activity = (GenericFragmentActivity) getActivity();
                String from = UsageEvent.SectionNavFrom.toc.toString();
                // When offline, an error toast is shown and no intent is started.
                if (!NetworkManager.instance.isOnline()) {
                    FLToast.showError(activity, activity.getString(R.string.no_connection_refresh_when_connected));
                } else {
                    Bundle args = new Bundle();
                    // Without a source, the intent is still built but a warning is logged and no
                    // "source" extra is added.
                    if (JavaUtil.isEmpty(from)) {
                        GenericFragmentActivity.log.warning("\"from\" source not provided for section view event with identifier %s", section.meta.remoteid);
                    } else {
                        args.putString("source", from);
                    }

                    Intent intent = section.createIntent(activity, args);
                    User writeUser = FlipboardManager.instance.user;
                    // The section is checked again and added if missing, so it is in the user's
                    // sections before the activity starts.
                    Section existingSection = writeUser.getSection(section.meta.remoteid);
                    if (existingSection == null) {
                        writeUser.addSection(section);
                    }
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Holder instance to use for the view
     */
    static class Holder {
        /**
         * Shared by both row types; header rows only fill titleView.
         */
        FLTextIntf titleView;
        FLTextIntf subtitleView;
        FLImageView icon;
    }
}
