package flipboard.gui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;

/** The bar over a screen: its title and, when enabled, an up button that leaves the screen. */
public class FLActionBar extends LinearLayout {
    public FLActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows or hides the up button, fading it in when animated. */
    public void setUpEnabled(boolean enabled, boolean animated) {
        View up = findViewById(R.id.action_bar_up);
        up.setVisibility(enabled ? View.VISIBLE : View.GONE);
        up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        if (enabled && animated) {
            up.setAlpha(0);
            up.animate().alpha(1);
        }
    }
}
