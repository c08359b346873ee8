// Stand-in for Google Play services' OAuth Scope: only named here; the Drive client's credential asks the token
// stand-in (GoogleAuthUtil) for its scope itself.
package com.google.android.gms.common.api;

public class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
