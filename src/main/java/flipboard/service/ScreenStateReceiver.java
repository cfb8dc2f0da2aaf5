/*
 * Tracks from screen broadcasts whether the user is at the device. Screen off clears userPresent,
 * unlock sets it, and screen on alone changes nothing.
 */
package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.io.NetworkManager;
import flipboard.util.AppStateHelper;

class ScreenStateReceiver extends BroadcastReceiver {
    final FlipboardManager fm;

    ScreenStateReceiver(FlipboardManager fm) {
        this.fm = fm;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            this.fm.userPresent = false;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Nothing to do until the user unlocks the device.
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            this.fm.userPresent = true;
            // The connectivity check runs only when the unlock happens while the app is active and
            // not paused.
            if (AppStateHelper.getInstance().isAppActive() && !this.fm.paused) {
                NetworkManager.instance.checkConnectivity();
            }
        }
    }
}
