// Stand-in for Google Play services' GoogleAuthException: the token service refused a token.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
