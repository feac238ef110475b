/*
 * Receives the outcome of a fetch: onSuccess gets the value, and onFailure carries no error
 * detail.
 */
package com.velreren.security.fingerprint.request;

public interface IpListCallback<T> {
    void onFailure();

    void onSuccess(T value);
}
