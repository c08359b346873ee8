// Stand-in for Google Mobile Ads' interstitial load callback (short name f2.b_2): a(error) failed, b(ad) loaded.
package f2;

import u1.k_2;

public abstract class b_2 {

    public void a(k_2 adError) {
    }

    public void b(a_2 ad) {
    }
}
