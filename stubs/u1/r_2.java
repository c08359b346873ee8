// Stand-in for Google Mobile Ads' request configuration (short name u1.r_2) and its builder
// (r_2.a_2: b(ids) test devices, a() builds). Nothing reads it: there is no ad network here.
package u1;

import java.util.List;

public class r_2 {

    private r_2() {
    }

    public static class a_2 {

        public a_2 b(List<String> testDeviceIds) {
            return this;
        }

        public r_2 a() {
            return new r_2();
        }
    }
}
