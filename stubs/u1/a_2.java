// Stand-in for Google Mobile Ads' AdError (short name u1.a_2): c() is the message.
package u1;

public class a_2 {

    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
