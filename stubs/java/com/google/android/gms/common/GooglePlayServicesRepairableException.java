// Stand-in for Google Play services (an ad service that can't be had here): the exception its
// advertising-id lookup declares.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Unlike Play services' class, this stub takes only a message, with no status code or intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
