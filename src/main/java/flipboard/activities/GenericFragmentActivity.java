package flipboard.activities;

import android.content.Context;
import android.content.Intent;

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
}
