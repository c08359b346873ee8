// Stand-in for Google Mobile Ads' AdRequest (short name u1.f_2) and its builder (f_2.a_2, c() builds):
// carries nothing, as no ad network is asked.
package u1;

public class f_2 {

    private f_2() {
    }

    public static class a_2 {

        public f_2 c() {
            return new f_2();
        }
    }
}
