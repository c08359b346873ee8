package batch;

import com.google.api.client.util.w_2;
import com.google.api.client.util.y_2;

import java.util.ArrayList;
import java.util.List;

import http.Request;
import http.RequestFactory;
import http.RequestInitializer;
import http.RequestUrl;
import http.Transport;

/**
 * Collects requests to send together to one batch endpoint, kept in the order they were added.
 */
public final class BatchRequest {
    /**
     * URL of the batch endpoint.
     */
    private RequestUrl batchUrl = new RequestUrl("https://www.googleapis.com/batch");

    /**
     * List of queued requests.
     */
    List<Entry<?, ?>> callbacks = new ArrayList<Entry<?, ?>>();
    private final RequestFactory requestFactory;

    private y_2 sleeper = y_2.a;

    public BatchRequest(Transport requestFactory,
                        RequestInitializer initializer)
    {
        // A null initializer selects the plain factory; any other initializer is handed to the
        // factory that applies it.
        this.requestFactory =
          (initializer == null) ?
            requestFactory.createRequestFactory() : requestFactory.createInitializedRequestFactory(initializer);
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
        final Request request;
        final Class<T> responseClass;
        final Class<E> errorClass;

        Entry(BatchCallback<T, E> callback,
              Class<T> responseClass, Class<E> errorClass, Request request)
        {
            this.responseClass = responseClass;
            this.errorClass = errorClass;
            this.request = request;
        }
    }

    /**
     * Appends one entry and returns this for chaining; adding the same request twice queues two
     * entries.
     */
    public <T, E> BatchRequest addRequest(Request request,
                             Class<T> responseClass, Class<E> errorClass,
                             BatchCallback<T, E> callback)
    {
        w_2.d(request);
        w_2.d(callback);
        w_2.d(responseClass);
        w_2.d(errorClass);

        callbacks.add(
                new Entry(callback, responseClass, errorClass, request));
        return this;
    }

    /**
     * Replaces the endpoint for this batch only; returns this for chaining.
     */
    public BatchRequest setBatchUrl(RequestUrl uri) {
        batchUrl = uri;
        return this;
    }

}
