// Stand-in for Google Play services' OAuth Scope: only named here, as there is no token service.
package com.google.android.gms.common.api;

public class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
