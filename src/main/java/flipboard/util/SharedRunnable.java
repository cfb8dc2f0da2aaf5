package flipboard.util;

/**
 * Shows the shared toast with the title and marks the item shared.
 */
class SharedRunnable implements Runnable {
    final ShareOptionsCallback callback;
    final String title;

    SharedRunnable(ShareOptionsCallback callback, String title) {
        this.callback = callback;
        this.title = title;
    }

    @Override
    public void run() {
        callback.activity.getToast().showMessage(2130838012, title);
        callback.item.setShared();
    }
}
