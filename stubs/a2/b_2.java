// Stand-in for Google Mobile Ads' initialization status (short name a2.b_2): no ad network is behind it.
package a2;

public class b_2 {

    @Override
    public String toString() {
        return "no ad network";
    }
}
