// Stand-in for Google Play services' Task, already complete when made: the listeners added are called at once, in
// the order added; getResult(cls) gives the result, or throws the failure when it is of that class.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception failure;

    public Task(TResult result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (failure == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }

    public TResult getResult() {
        if (failure != null) {
            // A failed task throws IllegalStateException here; the real getResult throws
            // RuntimeExecutionException wrapping the failure.
            throw new IllegalStateException("The task failed", failure);
        }
        return result;
    }

    public <X extends Throwable> TResult getResult(Class<X> failureClass) throws X {
        if (failureClass.isInstance(failure)) {
            throw failureClass.cast(failure);
        }
        return getResult();
    }
}
