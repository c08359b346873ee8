// Stand-in for Google Mobile Ads' load error (short name u1.k_2), the error a failed load reports.
package u1;

public class k_2 extends a_2 {

    public k_2(String message) {
        super(message);
    }
}
