// Stand-in for Google Play services' ApiException (short name b3.b_2): a failed call with its status code, b().
package b3;

public class b_2 extends Exception {

    private final int statusCode;

    public b_2(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int b() {
        return statusCode;
    }
}
