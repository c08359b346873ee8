// Stand-in for Google Play services' task on-success listener (short name j4.f_2).
package j4;

public interface f_2<T> {

    void a(T result);
}
