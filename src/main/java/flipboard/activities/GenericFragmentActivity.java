/*
 * Builds a vertical column of a title, an optional root action bar and a fragment container, then
 * fills the container with a fragment chosen by the intent's fragment_type. createIntent builds
 * the matching intent, with the title and the type. The service-list type also reads the
 * service_id and pageKey extras, which its caller must set.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.personal.MagazinesDrawerFragment;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.personal.ServiceListFragment;
import flipboard.gui.section.ProfileFragmentScrolling;

import flipboard.util.Log;

/** Hosts one of the app's screens, chosen by the fragment type in its intent, under a title. */
public class GenericFragmentActivity extends FlipboardActivity {
    public static final Log log = Log.getLog("generic fragment activity");

    public static Intent createIntent(Context context, String title, int type) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("fragment_title", title);
        intent.putExtra("fragment_type", type);
        return intent;
    }

    /**
     * Codes stored in the fragment_type extra. Values 3 and 5, like any other unlisted value,
     * produce no fragment here.
     */
    public static final int TYPE_NOTIFICATIONS = 1;
    public static final int TYPE_MAGAZINES = 2;
    public static final int TYPE_SERVICE_LIST = 4;
    public static final int TYPE_PROFILE = 6;

    /** Shows the title over the fragment of the intent's type; types without a fragment show the title only. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("fragment_title"));
        root.addView(title);
        // Only the magazines screen gets the root action bar, which sits between the title and the
        // content.
        if (getIntent().getIntExtra("fragment_type", 0) == TYPE_MAGAZINES) {
            root.addView(ContentDrawerActivity.createRootActionBar(this));
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        Fragment fragment = null;
        // A missing extra reads as 0, which matches no case, so the screen shows only its title.
        switch (getIntent().getIntExtra("fragment_type", 0)) {
            case TYPE_NOTIFICATIONS:
                fragment = new NotificationsFragment();
                break;
            case TYPE_MAGAZINES:
                fragment = new MagazinesDrawerFragment();
                break;
            case TYPE_SERVICE_LIST:
                // The title extra goes to the list fragment as well as to the text above it.
                fragment = ServiceListFragment.newInstance(getIntent().getStringExtra("service_id"), getIntent().getStringExtra("pageKey"), getIntent().getStringExtra("fragment_title"));
                break;
            case TYPE_PROFILE:
                fragment = ProfileFragmentScrolling.newInstance();
                break;
        }
        // Skipped after a recreation, because the fragment manager restores the earlier fragment;
        // the one just built is then dropped.
        if (fragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
