// Stand-in for Google Mobile Ads' full-screen content callback (short name u1.j_2): b() dismissed,
// c(error) failed to show, e() shown. No ad ever shows here, so none of them is called.
package u1;

public abstract class j_2 {

    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void e() {
    }
}
