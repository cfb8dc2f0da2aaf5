/*
 * Renders each cell of the share-target grid from a list of account items, choosing per item type
 * between a bundled drawable and a remote image. It tags each cell with its item so the fragment's
 * click handler can recover which target was tapped.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLImageView;

import java.util.List;

class ItemShareOptionsFragment$AccountAdapter extends ArrayAdapter<ItemShareOptionsFragment$AccountItem> {
    final ItemShareOptionsFragment fragment;

    /**
     * The resource and text-view ids are 0 because getView below inflates its own layout and never
     * uses the base adapter's default view creation.
     */
    ItemShareOptionsFragment$AccountAdapter(ItemShareOptionsFragment fragment, Context context, List list) {
        super(context, 0, 0, list);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemShareOptionsFragment$AccountItem item = getItem(position);
        // A new cell is inflated on every call and convertView is ignored, so each cell starts
        // from the layout's default visibility for both image views.
        View rootview = fragment.mActivity.getLayoutInflater().inflate(R.layout.item_share_option_grid_item, parent, false);
        FLImageView serviceImageView = (FLImageView) rootview.findViewById(R.id.grid_item_service);
        ImageView iconView = (ImageView) rootview.findViewById(R.id.grid_item_icon);
        // Fixed share targets show a bundled drawable in the plain icon view and hide the service
        // image view.
        if (item.type == ItemShareOptionsFragment$AccountItem$Type.wechat_chat) {
            serviceImageView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.share_wechat_chat);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.wechat_stream) {
            serviceImageView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.share_wechat_stream);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.email) {
            serviceImageView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.share_email);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.other_apps) {
            serviceImageView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.share_other);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.service_not_signed_in) {
            serviceImageView.setImage(item.service.getIcon());
        } else {
            // For a signed-in account the profile image URL wins, and without a profile the
            // service icon is used. With neither a profile nor an account the cell gets no image.
            if (item.profile != null) {
                serviceImageView.setImage(item.profile.imageURL);
            } else if (item.account != null) {
                serviceImageView.setImage(item.service.getIcon());
            }
        }
        // The fragment's onItemClick reads this tag to tell which item was tapped.
        rootview.setTag(item);
        return rootview;
    }
}
