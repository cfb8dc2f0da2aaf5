/*
 * A horizontal LinearLayout built entirely in code. A hidden home ImageButton comes first,
 * followed by a weighted inner layout that takes the remaining width and holds buttons rebuilt
 * from an FLActionBarMenu on each setMenu. The home button calls onBackPressed on the hosting
 * context, so that context must be an Activity. setupHomeButton and setUpEnabled both set the
 * button's visibility, and the later call wins.
 */
package flipboard.gui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import flipboard.app.R;

/**
 * The app's action bar: a home button at the start that acts as Back, and the entries of a menu at
 * the end.
 */
public class FLActionBar extends LinearLayout {
    private final ImageButton homeButton;
    private final LinearLayout menuView;

    public FLActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        homeButton = new ImageButton(context);
        // Hidden until setupHomeButton or setUpEnabled shows it.
        homeButton.setVisibility(GONE);
        homeButton.setContentDescription(context.getText(R.string.action_bar_home));
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        addView(homeButton);
        menuView = new LinearLayout(context);
        menuView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 makes the menu fill whatever the home button leaves, and END
        // gravity pushes its buttons to the far edge.
        addView(menuView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Shows or hides the home button.
     *
     * @param style INVERTED draws it light, for a dark bar
     * @param asClose show it as a close (X) button rather than a back arrow
     */
    public void setupHomeButton(boolean show, FLActionBar$HomeButtonStyle style, boolean asClose) {
        homeButton.setVisibility(show ? VISIBLE : GONE);
        // The image is set on every call, including when the button is being hidden.
        homeButton.setImageResource(asClose ? android.R.drawable.ic_menu_close_clear_cancel : R.drawable.action_bar_back);
        if (style == FLActionBar$HomeButtonStyle.INVERTED) {
            // A white tint suits a dark bar; the else branch clears any tint left by an earlier
            // INVERTED call.
            homeButton.setColorFilter(Color.WHITE);
        } else {
            homeButton.clearColorFilter();
        }
    }

    /** Puts the menu's entries that show as actions in the bar, in place of the previous menu's. */
    public void setMenu(FLActionBarMenu menu) {
        // Clearing first makes each call replace the bar's entries, so calling setMenu twice with
        // the same menu does not duplicate them.
        menuView.removeAllViews();
        for (final FLActionBarMenuItem item : menu.items) {
            // A bitmask test: IF_ROOM|WITH_TEXT is 1|4=5, and 5 & (2|1) is 1, so the entry is
            // shown; the default NEVER (0) is skipped. IF_ROOM acts like ALWAYS here because no
            // space is measured.
            if ((item.showAsAction & (MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_IF_ROOM)) == 0) {
                continue;
            }
            View view;
            // An icon takes precedence over the title, but the title still becomes the content
            // description read by accessibility services.
            if (item.iconId != 0) {
                ImageButton button = new ImageButton(getContext());
                button.setImageResource(item.iconId);
                view = button;
            } else {
                Button button = new Button(getContext());
                button.setText(item.title);
                view = button;
            }
            view.setContentDescription(item.title);
            // The handler is read at tap time, so a clickHandler set after setMenu still takes
            // effect; when it is null, the tap does nothing.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.clickHandler != null) {
                        item.clickHandler.onClick(v);
                    }
                }
            });
            menuView.addView(view);
        }
    }

    /** Shows or hides the home button, fading it in when animated. */
    public void setUpEnabled(boolean enabled, boolean animated) {
        homeButton.setVisibility(enabled ? VISIBLE : GONE);
        if (enabled && animated) {
            // Starting from 0 makes the fade-in visible; without animation, alpha is left
            // unchanged.
            homeButton.setAlpha(0);
            homeButton.animate().alpha(1);
        }
    }
}
