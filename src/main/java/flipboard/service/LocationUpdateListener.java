/*
 * Feeds location fixes into the manager. Each update is merged with the stored location and
 * counted, and the listener unregisters itself when the count reaches three.
 */
package flipboard.service;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import flipboard.util.AndroidUtil;

class LocationUpdateListener implements LocationListener {
    final FlipboardManager fm;
    final LocationManager locationManager;

    LocationUpdateListener(FlipboardManager fm, LocationManager locationManager) {
        this.fm = fm;
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        // lastLocation keeps whichever fix pickBetterLocation returns, not simply the newest one.
        this.fm.lastLocation = AndroidUtil.pickBetterLocation(location, this.fm.lastLocation);
        // The counter lives on fm rather than on this listener, so updates counted elsewhere also
        // count toward the limit.
        this.fm.locationUpdateCount++;
        // Stop listening after the third update.
        if (this.fm.locationUpdateCount == 3) {
            this.locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
