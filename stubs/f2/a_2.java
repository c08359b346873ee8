// Stand-in for Google Mobile Ads' interstitial ad (short name f2.a_2): b(...) loads, a() the loaded content,
// c(callback) sets the full-screen callback, e(activity) shows. No ad network here: every load ends in the
// failure callback, so no interstitial ever exists.
package f2;

import android.app.Activity;
import android.content.Context;

import u1.f_2;
import u1.j_2;
import u1.k_2;

public abstract class a_2 {

    public static void b(Context context, String adUnitId, f_2 request, b_2 loadCallback) {
        loadCallback.a(new k_2("No ad network: interstitial " + adUnitId + " not loaded"));
    }

    public abstract Object a();

    public abstract void c(j_2 callback);

    public abstract void e(Activity activity);
}
