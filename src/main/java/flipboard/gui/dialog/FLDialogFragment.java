/*
 * A support DialogFragment that remembers the Activity it attaches to, plus a show overload that
 * takes an activity and uses its support FragmentManager.
 */
package flipboard.gui.dialog;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/** The app's dialogs: shown over an activity under a tag. */
public class FLDialogFragment extends DialogFragment {
    /**
     * Null until onAttach runs; this class never clears it.
     */
    public Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public void show(FragmentActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }
}
