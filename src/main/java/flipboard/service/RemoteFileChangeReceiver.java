/*
 * On a broadcast, drops the manager's cached data. Unless the app is paused, it also reloads every
 * registered remote watched file.
 */
package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RemoteFileChangeReceiver extends BroadcastReceiver {
    final FlipboardManager fm;

    RemoteFileChangeReceiver(FlipboardManager fm) {
        this.fm = fm;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.fm.cachedData = null;
        if (!this.fm.paused) {
            // Locking the map keeps other threads from changing it while it is iterated.
            synchronized (this.fm.remoteWatchedFiles) {
                for (RemoteWatchedFile file : this.fm.remoteWatchedFiles.values()) {
                    file.reload();
                }
            }
        }
    }
}
