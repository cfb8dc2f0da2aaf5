/*
 * Empty-state view for a TocDrawerListFragment filter, showing a title, subtitle, action button,
 * illustration and background picture chosen by that filter. updateViews fills the inherited views
 * for TOPICS or PEOPLE. onClick is attached to both the background image and the action button and
 * opens a GenericFragmentActivity screen for the same filter. In onFinishInflate,
 * ButterKnife.inject runs before the click listeners are attached.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.GenericEducationView;

public class TocSubEmptyStateView extends GenericEducationView<TocDrawerListFragment.Filter> implements View.OnClickListener {

    public TocSubEmptyStateView(Context context) {
        super(context);
    }

    public TocSubEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TocSubEmptyStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        backgroundImage.setOnClickListener(this);
        actionButton.setOnClickListener(this);

    }

    @Override
    public final void updateViews() {
        String backgroundUrl = "";
        int title = 0;
        int subtitle = 0;
        int button = 0;

        switch (filter) {
            case TOPICS:
                title = R.string.toc_sub_empty_state_topics_title;
                subtitle = R.string.toc_sub_empty_state_topics_subtitle;
                button = R.string.find_topics;
                // Topics hide the illustration frame, while people show the following
                // illustration.
                illustrationFrame.setVisibility(View.GONE);
                backgroundUrl = "http://cdn.example/emptystates/empty-topics-background.jpg";
                break;
            case PEOPLE:
                title = R.string.toc_sub_empty_state_people_title;
                subtitle = R.string.toc_sub_empty_state_people_subtitle;
                button = R.string.find_authors;
                illustrationImage.setImageResource(R.drawable.illus_following);
                backgroundUrl = "http://cdn.example/emptystates/empty-following-background.jpg";
                break;
        }

        titleText.setText(title);
        subtitleText.setText(subtitle);
        actionButton.setText(button);
        // The background picture is loaded from the URL chosen for the filter.
        backgroundImage.setImage(backgroundUrl);
    }

    @Override
    public void onClick(View view) {
        // Both click targets lead to the same screen for a given filter: TOPICS opens
        // GenericFragmentActivity with no title, and PEOPLE uses the find-authors string as the
        // title.
        switch (filter) {
            case TOPICS:
                getContext().startActivity(GenericFragmentActivity.createIntent(getContext(), null, 11));
                break;
            case PEOPLE:
                Resources resources = getResources();
                String title = resources.getString(R.string.find_authors);
                getContext().startActivity(GenericFragmentActivity.createIntent(getContext(), title, 5));
                break;
        }
    }
}
