// Stand-in for Google Mobile Ads' interstitial load callback, under the names StartFragment uses.
package interstitial;

import ads.LoadError;

public abstract class AdLoadListener {

    public void onLoadFailed(LoadError adError) {
    }

    public void onLoaded(FullScreenAd ad) {
    }
}
