/*
 * Shows a toast with the shared icon and the given title on the callback's activity, then marks
 * the callback's item as shared.
 */
package flipboard.util;

import flipboard.app.R;

class SharedRunnable implements Runnable {
    final ShareOptionsCallback callback;
    final String title;

    SharedRunnable(ShareOptionsCallback callback, String title) {
        this.callback = callback;
        this.title = title;
    }

    @Override
    public void run() {
        callback.activity.getToast().showMessage(R.drawable.toast_icon_shared, title);
        callback.item.setShared();
    }
}
