// Stand-in for Google Mobile Ads' initialization-complete listener (short name a2.c_2): a(status) is the callback.
package a2;

public interface c_2 {

    void a(b_2 initializationStatus);
}
