// Stand-in for Google Play services' GooglePlayServicesAvailabilityException: Play services missing or out of
// date. The Drive client's credential catches it; the token stand-in throws none.
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    public GooglePlayServicesAvailabilityException(String message) {
        // No connection status code is kept; the real exception offers getConnectionStatusCode.
        super(message);
    }
}
