package org.velreren.net.convert;

/**
 * Turns a response body into the result of a request.
 */
public interface ResponseConverter<T> {

    T convert(byte[] data, String charset) throws Exception;

    /** False makes the request fail although the server answered. */
    boolean isSuccessData(T result);
}
