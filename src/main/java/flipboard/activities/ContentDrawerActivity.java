/*
 * Builds the root screen as a vertical column: the shared root action bar above a container that
 * holds the table-of-contents grid fragment. The bar has one item, always shown, which opens a
 * list dialog; its rows lead to notifications, the profile screen, or the folder of a signed-in
 * service. createRootActionBar and showRootMenu are static so another screen can reuse the same
 * bar, as the magazines screen in GenericFragmentActivity does. openSection starts whatever intent
 * the section builds.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.personal.TocGridFragment;
import flipboard.service.Account;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/** The root screen of the TOC style: the table-of-contents grid; sections open from it. */
public class ContentDrawerActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createRootActionBar(this));
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        // Added after the action bar, so MATCH_PARENT lets the container fill the rest of the
        // column.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // After a recreation the fragment manager restores the grid by itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new TocGridFragment()).commit();
        }
    }

    public void openSection(Section section, Bundle extras) {
        // The section builds the intent, so the screen that opens depends on the section, not on
        // this activity.
        startActivity(section.createIntent(this, extras));
    }

    /** The root screens' action bar: one menu to the notifications, the profile and each signed-in service's list. */
    public static FLActionBar createRootActionBar(final FlipboardActivity activity) {
        FLActionBar actionBar = new FLActionBar(activity, null);
        FLActionBarMenu menu = new FLActionBarMenu(activity);
        FLActionBarMenuItem item = menu.addItem(R.string.root_menu);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRootMenu(activity);
            }
        };
        actionBar.setMenu(menu);
        return actionBar;
    }

    /** Rows: the notifications, the profile, then one per account the user is signed in with. */
    static void showRootMenu(final FlipboardActivity activity) {
        // A copy, so the row labels and the click handler index the same list even if the user's
        // accounts change while the dialog is open.
        final List<Account> accounts = new ArrayList<>(activity.flipboardManager.user.accounts);
        final FLAlertDialogFragment menu = new FLAlertDialogFragment();
        // Two fixed rows come first, so accounts fill from index 2; with two accounts the array
        // has four rows.
        menu.items = new CharSequence[accounts.size() + 2];
        menu.items[0] = activity.getString(R.string.notifications_title);
        menu.items[1] = activity.getString(R.string.view_profile);
        for (int i = 0; i < accounts.size(); i++) {
            menu.items[i + 2] = activity.flipboardManager.getConfigService(accounts.get(i).service).getName();
        }
        menu.listener = new FLDialogAdapter() {
            @Override
            public void onItemClick(DialogFragment dialog, int which) {
                if (which == 0) {
                    NotificationsFragment.startNotificationsActivity(activity);
                } else if (which == 1) {
                    activity.startActivity(GenericFragmentActivity.createIntent(activity, menu.items[1].toString(), GenericFragmentActivity.TYPE_PROFILE));
                } else {
                    // Rows from index 2 map back to accounts by subtracting 2: which = 3 opens the
                    // folder of accounts.get(1).
                    ActivityUtil.openServiceFolder(activity, activity.flipboardManager.getConfigService(accounts.get(which - 2).service), null, null);
                }
            }
        };
        menu.show(activity, "root_menu");
    }
}
