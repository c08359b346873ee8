// Stand-in for Google Mobile Ads' MobileAds: there is no ad network here, so initialising only reports
// back at once and the request configuration is not kept.
package com.google.android.gms.ads;

import android.content.Context;

import adinit.InitializationListener;
import adinit.InitializationState;

public class MobileAds {

    public static void a(Context context, a2.c_2 listener) {
        listener.a(new a2.b_2());
    }

    public static void a(Context context, InitializationListener listener) {
        listener.onInitialized(new InitializationState());
    }

    public static void b(u1.r_2 requestConfiguration) {
        // No ad network to configure.
    }
}
