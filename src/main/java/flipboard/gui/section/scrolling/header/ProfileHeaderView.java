/*
 * The top of a profile, inflated from a layout. onFinishInflate looks up the child views by id.
 * After that, bind fills the name, avatar and metric row from an Account, and the two setters pass
 * on the metric listener and the action bar's visibility. The other methods need inflation to have
 * finished, since these fields stay null until then.
 */
package flipboard.gui.section.scrolling.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.scrolling.component.MetricBarComponent;
import flipboard.service.Account;

/** The head of a profile: action bar, avatar, name and the account's metrics. */
public class ProfileHeaderView extends LinearLayout {
    View actionBar;
    FLImageView avatarImage;
    FLTextView nameLabel;
    MetricBarComponent metricBar;

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        actionBar = findViewById(R.id.action_bar);
        avatarImage = (FLImageView) findViewById(R.id.avatar_image);
        nameLabel = (FLTextView) findViewById(R.id.name_label);
        // The cast holds only while the layout's metric_bar element is a MetricBarComponent.
        metricBar = (MetricBarComponent) findViewById(R.id.metric_bar);
    }

    public void setOnMetricClickListener(MetricBarComponent.OnMetricClickListener listener) {
        metricBar.setOnMetricClickListener(listener);
    }

    public void setShowActionBar(boolean show) {
        // GONE rather than INVISIBLE, so a hidden action bar takes no space.
        actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows the account (of the user uid); without one the header shows no name, avatar or metrics. */
    public void bind(Account account, String uid) {
        // Clearing each view matters when a header that showed one account is bound to none.
        if (account == null) {
            nameLabel.setText(null);
            avatarImage.clear();
            metricBar.setMetrics(null);
            return;
        }
        nameLabel.setText(account.getName());
        // With an account present, userInfo must not be null: both the image and the metrics come
        // from it.
        avatarImage.setImage(account.userInfo.getProfileImage());
        metricBar.setMetrics(account.userInfo.metrics);
    }
}
