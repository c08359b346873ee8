/*
 * A one-shot result holder that callers block on: a producer stores a value with setValue and then
 * releases waiters with complete, or releases them with fail. get waits on a single-count latch,
 * so the value must be set before complete for waiters to see it.
 */
package app.transfer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BlockingFuture<T> implements Future<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value = null;
    private volatile Exception error = null;

    public synchronized void complete() {
        latch.countDown();
    }

    /**
     * After this, both get methods throw an ExecutionException that wraps e.
     */
    public synchronized void fail(Exception e) {
        this.error = e;
        latch.countDown();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling never succeeds, and isCancelled always reports false.
        return false;
    }

    public synchronized void setValue(T value) {
        this.value = value;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        latch.await();
        if (error != null)
            throw new ExecutionException(error);
        return value;
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // If the latch is not released within the timeout, a TimeoutException is thrown and the
        // stored value is not returned.
        if (!latch.await(timeout, unit))
            throw new TimeoutException();
        if (error != null)
            throw new ExecutionException(error);
        return value;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public synchronized boolean isDone() {
        return (latch.getCount() == 0);
    }
}
