/*
 * Backs the dialog's vertical list of options, where each row is a string key. The accounts key
 * renders the share-target grid view given at construction, and every other known key becomes an
 * inflated row with a label and an icon. A tap maps the key to a SocialHelper action and then
 * dismisses the fragment. The fragment fills options after building the adapter, so the grid row
 * comes first and extra keys follow in the caller's order.
 */
package flipboard.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

class ItemShareOptionsFragment$ItemListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final String OPTION_SAVE_IMAGE = "option_save_image_to_disk";
    private static final String OPTION_COVER = "option_promote_to_cover";
    private static final String OPTION_ADD_TO_MAGAZINE = "option_add_to_magazine";
    private static final String OPTION_REMOVE_FROM_MAGAZINE = "option_remove_from_magazine";
    private static final String OPTION_MARK_UNREAD = "option_mark_unread";
    private static final String OPTION_VIEW_ON_WEB = "option_view_on_web";
    private static final String OPTION_READ_LATER = "option_read_later";
    private static final String OPTION_FLAG_INAPPROPRIATE = "option_flag_inappropriate";
    private static final String OPTION_REPORT_BUG = "option_report_bug";
    private static final String OPTION_DEBUG = "option_debug";
    /**
     * Public so the fragment can add it as the first row; it has no label or icon of its own.
     */
    public static final String OPTION_ACCOUNTS = "option_accounts";
    final ItemShareOptionsFragment fragment;
    /**
     * Header view holding the share-target grid, returned as the view of the accounts row.
     */
    private final View gridView;
    /**
     * Filled directly by the fragment; getCount, getView and onItemClick all index into it by
     * position.
     */
    List<String> options = new ArrayList<>();

    public ItemShareOptionsFragment$ItemListAdapter(ItemShareOptionsFragment fragment, View grid) {
        this.fragment = fragment;
        this.gridView = grid;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    private String getOption(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions; onItemClick works from the position, not the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int stringId = 0;
        String option = getOption(position);
        if (option.equals(OPTION_ACCOUNTS)) {
            // The same header instance is returned every time, whatever convertView holds, so the
            // grid keeps its own adapter and state.
            convertView = gridView;
        } else {
            LayoutInflater inflater = (LayoutInflater) this.fragment.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Before the list is measured its width is 0, and then the inflated row keeps its
            // layout width instead of being set to the list's width.
            int parentWidth = parent.getMeasuredWidth();
            convertView = inflater.inflate(R.layout.section_cover_menu_item, parent, false);
            if (parentWidth != 0) {
                convertView.getLayoutParams().width = parentWidth;
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.section_cover_menu_item_icon);
            FLTextView textView = (FLTextView) convertView.findViewById(R.id.section_cover_menu_item_text);
            // Icon used by the options that set none of their own
            int iconId = R.drawable.share_option_default;
            // Maps the key to a label and an icon. For example, option_report_bug gives the
            // flipboard_signal text and the report-bug icon.
            switch (option) {
                case OPTION_REPORT_BUG:
                    stringId = R.string.flipboard_signal;
                    iconId = R.drawable.icon_report_bug;
                    break;
                // Debug and remove-from-magazine set no icon, so they keep the default drawable.
                case OPTION_DEBUG:
                    stringId = R.string.menu_json;
                    break;
                case OPTION_SAVE_IMAGE:
                    stringId = R.string.save_image_to_disk;
                    iconId = R.drawable.icon_saveimage;
                    break;
                case OPTION_COVER:
                    stringId = R.string.promote_to_cover;
                    iconId = R.drawable.section_cover_item_promote_to_cover;
                    break;
                case OPTION_FLAG_INAPPROPRIATE:
                    stringId = R.string.flag_as_inappropriate;
                    iconId = R.drawable.icon_flag_as_inappropriate;
                    break;
                case OPTION_MARK_UNREAD:
                    stringId = R.string.section_menu_item_mark_unread;
                    iconId = R.drawable.icon_mark_unread;
                    break;
                case OPTION_READ_LATER:
                    stringId = R.string.read_later;
                    iconId = R.drawable.icon_read_later;
                    break;
                case OPTION_VIEW_ON_WEB:
                    stringId = R.string.view_item_on_web;
                    iconId = R.drawable.icon_view_on_web;
                    break;
                case OPTION_ADD_TO_MAGAZINE:
                    stringId = R.string.comment_and_share;
                    iconId = R.drawable.share_to_flipboard;
                    break;
                case OPTION_REMOVE_FROM_MAGAZINE:
                    stringId = R.string.share_sheet_remove_from_flipboard;
                    break;
                // Unknown keys set icon resource 0, which leaves the image view without a
                // drawable; stringId also keeps its initial 0.
                default:
                    iconId = 0;
                    break;
            }
            imageView.setImageResource(iconId);
            textView.setText(fragment.getResources().getString(stringId));
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keys go to SocialHelper methods that take no arguments. Flagging is the exception: it
        // needs the activity, section and item that the caller stored on the fragment.
        String option = getOption(position);

        switch (option) {
            case OPTION_REPORT_BUG:
                SocialHelper.openItemInfo();
                break;
            case OPTION_DEBUG:
                SocialHelper.openJsonExplorer();
                break;
            case OPTION_MARK_UNREAD:
                SocialHelper.markItemUnread();
                break;
            case OPTION_FLAG_INAPPROPRIATE:
                SocialHelper.flagItem((FlipboardActivity) this.fragment.mActivity, this.fragment.section, this.fragment.feedItem);
                break;
            case OPTION_COVER:
                SocialHelper.setAsCover();
                break;
            case OPTION_READ_LATER:
                SocialHelper.readLater();
                break;
            case OPTION_VIEW_ON_WEB:
                SocialHelper.openInBrowser();
                break;
            case OPTION_SAVE_IMAGE:
                SocialHelper.saveImage();
                break;
            case OPTION_ADD_TO_MAGAZINE:
                SocialHelper.shareSelectedItem();
                break;
            case OPTION_REMOVE_FROM_MAGAZINE:
                SocialHelper.shareToFlipboard();
                break;
        }
        // Dismisses after every tap, including the accounts row and unknown keys, which trigger no
        // action above.
        this.fragment.dismiss();
    }
}
