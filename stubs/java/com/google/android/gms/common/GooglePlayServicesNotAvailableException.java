// Stand-in for Google Play services (an ad service that can't be had here): the exception its
// advertising-id lookup declares.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * Unlike Play services' class, this stub keeps no public errorCode field.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
