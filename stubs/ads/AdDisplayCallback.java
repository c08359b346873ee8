// Stand-in for Google Mobile Ads' full-screen content callback, under the names StartFragment uses.
// No ad ever shows here, so none of them is called.
package ads;

public abstract class AdDisplayCallback {

    public void onDismissed() {
    }

    public void onShowFailed(DisplayError adError) {
    }

    public void onShown() {
    }
}
