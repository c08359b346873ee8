// Stand-in for Google Play services' task on-failure listener (the type of j4.h_2.d's argument).
package j4;

public interface e_2 {

    void a(Exception e);
}
