/*
 * Converts a response's data text into a typed result object.
 */
package com.iqiyi.hcim.api;

public interface ResponseParser<T> {
    T parse(String data);
}
