// Stand-in for Google Mobile Ads' interstitial ad, under the names StartFragment uses. No ad network here:
// every load ends in the failure callback, so no interstitial ever exists.
package interstitial;

import android.app.Activity;
import android.content.Context;

import ads.AdDisplayCallback;
import ads.AdLoadRequest;
import ads.LoadError;

public abstract class FullScreenAd {

    public static void load(Context context, String adUnitId, AdLoadRequest request, AdLoadListener listener) {
        listener.onLoadFailed(new LoadError("No ad network: interstitial " + adUnitId + " not loaded"));
    }

    public abstract Object getContent();

    public abstract void setDisplayCallback(AdDisplayCallback callback);

    public abstract void show(Activity activity);
}
