// Stand-in for Google Play services' UserRecoverableAuthException: a refusal the user could mend. The Drive
// client's credential catches it; the token stand-in throws none.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {

    /**
     * No recovery intent is carried; the real exception gives one from getIntent.
     */
    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
