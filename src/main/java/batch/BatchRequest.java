/*
 * Collects HTTP requests for a single batch call. Each addRequest wraps the request, its response
 * and error payload classes and its callback in an Entry, then appends it to the callbacks list in
 * call order. The request factory is built once in the constructor from the transport, and the
 * batch URL defaults to the batch endpoint until setBatchUrl replaces it. Both mutators return
 * this for chaining.
 */
package batch;

import com.google.api.client.util.Preconditions;
import com.google.api.client.util.Sleeper;

import java.util.ArrayList;
import java.util.List;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;

public final class BatchRequest {
    /**
     * URL of the batch endpoint.
     */
    private GenericUrl batchUrl = new GenericUrl("https://www.googleapis.com/batch");

    /**
     * List of queued requests.
     */
    List<Entry<?, ?>> callbacks = new ArrayList<Entry<?, ?>>();
    /**
     * Uses the initializer when one is given; with null it falls back to a factory without one.
     */
    private final HttpRequestFactory requestFactory;

    private Sleeper sleeper = Sleeper.DEFAULT;

    public BatchRequest(HttpTransport transport,
                        HttpRequestInitializer initializer)
    {
        this.requestFactory =
          (initializer == null) ?
            transport.createRequestFactory() : transport.createRequestFactory(initializer);
    }

    /**
     * Represents a queued request to be executed with non-null callback
     *
     * @param request           the request to execute
     * @param responseClass     class of the response payload
     * @param errorClass        class of the error payload
     * @param callback          callback for the request
     */
    static class Entry<T, E> {
        final HttpRequest request;
        final Class<T> responseClass;
        final Class<E> errorClass;
        final BatchCallback<T, E> callback;

        Entry(BatchCallback<T, E> callback,
              Class<T> responseClass, Class<E> errorClass, HttpRequest request)
        {
            this.responseClass = responseClass;
            this.errorClass = errorClass;
            this.request = request;
            this.callback = callback;
        }
    }

    /**
     * Each argument is null-checked before anything is queued, so a rejected call leaves the list
     * unchanged; adding the same request twice queues two entries.
     */
    public <T, E> BatchRequest addRequest(HttpRequest request,
                             Class<T> responseClass, Class<E> errorClass,
                             BatchCallback<T, E> callback)
    {
        Preconditions.checkNotNull(request);
        Preconditions.checkNotNull(callback);
        Preconditions.checkNotNull(responseClass);
        Preconditions.checkNotNull(errorClass);

        callbacks.add(
                new Entry(callback, responseClass, errorClass, request));
        return this;
    }

    /**
     * Stores the URL as given, with no null check.
     */
    public BatchRequest setBatchUrl(GenericUrl uri) {
        batchUrl = uri;
        return this;
    }

}
