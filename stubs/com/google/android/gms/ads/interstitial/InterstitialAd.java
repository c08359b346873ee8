// Stand-in for Google Mobile Ads' InterstitialAd. No ad network here: every load ends in the failure callback, so no
// interstitial ever exists.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback loadCallback) {
        // The failure callback runs before load returns; the real load reports back
        // asynchronously.
        loadCallback.onAdFailedToLoad(new LoadAdError("No ad network: interstitial " + adUnitId + " not loaded"));
    }

    public abstract Object getResponseInfo();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
