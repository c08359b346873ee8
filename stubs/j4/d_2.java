// Stand-in for Google Play services' task on-complete listener (short name j4.d_2).
package j4;

public interface d_2<T> {

    void a(h_2<T> task);
}
