// Stand-in for Google Mobile Ads' initialization status: no ad network is behind it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {

    @Override
    public String toString() {
        return "no ad network";
    }
}
