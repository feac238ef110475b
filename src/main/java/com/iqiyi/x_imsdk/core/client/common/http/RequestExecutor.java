/*
 * Runs a prepared HttpRequest; HttpRequest.execute calls it only after storing the response
 * handler.
 */
package com.iqiyi.x_imsdk.core.client.common.http;

public interface RequestExecutor {

    void execute(HttpRequest request);
}
