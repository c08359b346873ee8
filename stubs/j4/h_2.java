// Stand-in for Google Play services' Task (short name j4.h_2), already complete when made: b(listener) on
// complete, f(listener) on success, d(listener) on failure (each called at once, in the order added),
// l() the result, m(cls) the result or the failure when it is of that class.
package j4;

public class h_2<T> {

    private final T result;
    private final Exception failure;

    public h_2(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public h_2<T> b(d_2<T> listener) {
        listener.a(this);
        return this;
    }

    public h_2<T> f(f_2<T> listener) {
        if (failure == null) {
            listener.a(result);
        }
        return this;
    }

    public h_2<T> d(e_2 listener) {
        if (failure != null) {
            listener.a(failure);
        }
        return this;
    }

    public T l() {
        if (failure != null) {
            throw new IllegalStateException("The task failed", failure);
        }
        return result;
    }

    public <X extends Throwable> T m(Class<X> failureClass) throws X {
        if (failureClass.isInstance(failure)) {
            throw failureClass.cast(failure);
        }
        return l();
    }
}
