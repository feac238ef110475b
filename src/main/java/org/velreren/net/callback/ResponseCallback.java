package org.velreren.net.callback;

import org.velreren.net.error.NetworkFailure;

/**
 * Receives the result of a request on the main thread: the parsed response, or the failure.
 */
public abstract class ResponseCallback<T> {

    public abstract void onResponse(T response);

    public abstract void onErrorResponse(NetworkFailure error);
}
