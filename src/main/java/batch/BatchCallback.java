package batch;

// Identifies a type of a callback called when a single request is
// executed as part of a batch HTTP request.
public interface BatchCallback<T, E> {}
