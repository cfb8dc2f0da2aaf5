/*
 * Supplies the TOC grid with tiles and handles taps and drag-drops on them, reading and writing
 * the owning TocGridFragment's state. Items are Section objects: the synthetic one whose remoteid
 * is "topic_picker" gets view type 1 and its own layout, and every other section gets type 0.
 * getView fills a tile in one of two ways: as a sign-in tile coloured from the service config, or
 * as a section preview with a rotating placeholder colour. onItemClick opens login, the topic
 * picker screen or the section itself, depending on the root screen style. onItemDropped either
 * deletes or reorders in the user's section list, using the hoverOverTrash flag set by the
 * fragment's touch listener.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.AndroidUtil;

/**
 * Binds sections to grid tiles. The cover stories section and the sections hidden from the TOC
 * are left out of the grid.
 */
class TocViewAdapter implements FLDynamicGridView.ViewAdapter {
        /**
         * The owning fragment, whose showTopicPicker, hoverOverTrash and trashButton are read and
         * written here.
         */
        final TocGridFragment fragment;
        /** Placeholder drawables assigned to the tiles by position. */
        public final int[] tileColors;

        TocViewAdapter(TocGridFragment fragment) {
            this.fragment = fragment;
            // There are five entries, and getView picks one by index modulo the length, so index 7
            // gets toc_tile_color_3.
            tileColors = new int[] { R.drawable.toc_tile_color_1, R.drawable.toc_tile_color_2, R.drawable.toc_tile_color_3,
                    R.drawable.toc_tile_color_4, R.drawable.toc_tile_color_5 };
        }

        @Override
        public final int getViewTypeCount() {
            // The grid needs a second layout type for recycling only when the topic picker tile is
            // present.
            if (fragment.showTopicPicker) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public final int getItemViewType(Object item) {
            // Type 1 is the topic picker tile and type 0 is every other section; getView and
            // isDraggable both branch on this value.
            if (fragment.showTopicPicker && ((Section) item).meta.remoteid.equals("topic_picker")) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public final View getView(int index, Object item, View reusableView) {
            Section section = (Section) item;
            TocGridTile tocTile;
            // Relies on reusableView having been built for the same view type, so that the cast to
            // the matching layout holds.
            if (getItemViewType(item) == 1) {
                if (reusableView == null) {
                    tocTile = (TocGridTile) View.inflate(fragment.getActivity(), R.layout.toc_grid_tile_topic_picker, null);
                } else {
                    tocTile = (TocGridTile) reusableView;
                }
                tocTile.titleView.setText(section.getTitle());
            } else {
                if (reusableView == null) {
                    tocTile = (TocGridTile) View.inflate(fragment.getActivity(), R.layout.toc_grid_tile, null);
                } else {
                    tocTile = (TocGridTile) reusableView;
                    // Clears the previous section's image before rebinding, so a recycled tile
                    // does not show a stale picture.
                    tocTile.imageView.clear();
                }
                // Placeholder sections get a sign-in tile, matching onItemClick, which opens
                // ServiceLoginActivity for them.
                if (section.tocInfo.isPlaceHolder) {
                    tocTile.imageView.setPlaceholder(null);
                    ConfigService service = FlipboardManager.instance.getConfigService(String.valueOf(section.meta.remoteid));
                    // A '#' is prepended to tocServiceTileColor before parsing; when it is null,
                    // the default follow-dialog background colour is used.
                    tocTile.setBackgroundColor(service.tocServiceTileColor != null ?
                            Color.parseColor("#" + service.tocServiceTileColor) : fragment.getResources().getColor(
                            R.color.follow_dialog_default_background));
                    String subtitle = service.tocSignInText();
                    // Falls back to the generic sign-in string when the service config gives no
                    // text.
                    if (subtitle == null) {
                        subtitle = FlipboardApplication.instance.getResources().getString(R.string.sign_in);
                    }
                    tocTile.subtitleView.setText(subtitle);
                    tocTile.titleView.setText(section.getTitle());
                } else {
                    // Removes any background colour that a recycled sign-in tile may have set.
                    tocTile.setBackgroundDrawable(null);
                    tocTile.setTag(section);
                    AndroidUtil.prepareView(tocTile, true, 0);
                    tocTile.titleView.setText(section.getTitle());
                    tocTile.subtitleView.setText(null);
                    // The placeholder colour shows until the preview image loads, and stays if
                    // there is no image.
                    tocTile.imageView.setPlaceholder(fragment.getResources().getDrawable(tileColors[index % tileColors.length]));
                    FeedItem previewItem = section.previewItem;
                    // A preview with an image shows the image; otherwise its display text goes in
                    // the subtitle. The subtitle was cleared above, so a tile whose preview has an
                    // image, or that has no preview, leaves it empty.
                    if (previewItem != null) {
                        if (previewItem.hasImage()) {
                            tocTile.imageView.setImage(previewItem.getImage());
                        } else {
                            tocTile.subtitleView.setText(ItemDisplayUtil.getDisplayText(previewItem));
                        }
                    }
                }
            }
            return tocTile;
        }

        @Override
        public final void onItemClick(Object item) {
            // Does nothing while fragment.getActivity() is null.
            if (fragment.getActivity() != null) {
                Section section = (Section) item;
                // Placeholder sections open service login, passing the section's service and an
                // origin tag.
                if (section.tocInfo.isPlaceHolder) {
                    Intent loginIntent = new Intent(fragment.getActivity(), ServiceLoginActivity.class);
                    loginIntent.putExtra("service", section.meta.service);
                    loginIntent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
                    fragment.startActivity(loginIntent);
                } else if (section.meta.remoteid.equals("topic_picker")) {
                    fragment.startActivity(GenericFragmentActivity.createIntent(fragment.getActivity(), null, 11));
                } else {
                    // A regular section opens according to the root screen style. TAB opens it
                    // through ActivityUtil, and TOC opens it through the hosting activity, cast to
                    // ContentDrawerActivity, with source and group extras; any other style does
                    // nothing.
                    FlipboardManager.RootScreenStyle rootScreenStyle = FlipboardManager.instance.getRootScreenStyle();
                    if (rootScreenStyle == FlipboardManager.RootScreenStyle.TAB) {
                        ActivityUtil.openSection((FlipboardActivity)fragment.getActivity(), section, UsageEvent.SectionNavFrom.toc.toString());
                    } else if (rootScreenStyle == FlipboardManager.RootScreenStyle.TOC) {
                        Bundle extras = new Bundle();
                        extras.putString("source", "contentGuide");
                        extras.putString("rootGroupIdentifier", "profile");
                        ((ContentDrawerActivity) fragment.getActivity()).openSection(section, extras);
                    }
                }
            }
        }

        @Override
        public final void onItemDropped(int index, Object draggedItem, int targetIndex, Object targetItem) {
            // Any drop slides the trash button left by its own width, whether or not it was over
            // the trash.
            fragment.trashButton.animate().translationX(-fragment.trashButton.getWidth()).setDuration(225);
            /* Shows the trashButton again after a delay. */
            FlipboardManager.instance.postDelayed(1000, new Runnable() {
                @Override
                public void run() {
                    fragment.trashButton.animate().translationX(0).setDuration(225);
                }
            });
            // A drop over the trash removes the section instead of moving it. Both paths find the
            // sections in user.sections, where the grid's left-out ones (cover stories, hidden) sit too.
            User user = FlipboardManager.instance.user;
            // The fragment's touch listener sets the flag during the drag; resetting it here keeps
            // the next drop from also deleting.
            if (fragment.hoverOverTrash) {
                user.removeSection((Section) draggedItem);
                fragment.hoverOverTrash = false;
            } else {
                user.moveSection(user.sections.indexOf(draggedItem), user.sections.indexOf(targetItem), false);
            }
        }

        @Override
        public final boolean isDraggable(Object item) {
            // Only ordinary sections can be dragged, so the topic picker tile never moves.
            return getItemViewType(item) == 0;
        }
    }
