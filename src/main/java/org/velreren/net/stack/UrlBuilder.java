/*
 * Hook a request can supply to rewrite its URL and fill RequestInfo's parameter maps before
 * sending.
 */
package org.velreren.net.stack;

import org.velreren.net.stack.okhttp.RequestInfo;

public interface UrlBuilder {
    /**
     * Build url for request.
     * @param requestInfo Http request info.
     * @return The built url will used to replace the original one.
     */
    String buildUrl(RequestInfo requestInfo);
}
