/*
 * Makes sure the application is initialized, then starts either the table-of-contents root or the
 * untitled magazines screen, depending on the manager's root screen style. It finishes at once, so
 * back never returns here.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;

/** The launcher: sets the application going and opens the root screen of its style. */
public class LaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlipboardApplication.instance.ensureInitialized();
        if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TOC) {
            startActivity(new Intent(this, ContentDrawerActivity.class));
        } else {
            startActivity(GenericFragmentActivity.createIntent(this, null, GenericFragmentActivity.TYPE_MAGAZINES));
        }
        finish();
    }
}
