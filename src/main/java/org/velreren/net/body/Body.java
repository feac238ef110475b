/*
 * Contract each request body meets, so the stack can set its content type and hand okhttp a ready
 * RequestBody.
 */
package org.velreren.net.body;

import okhttp3.RequestBody;

public interface Body {

    /**
     * Returns the charset for this body, if any.
     */
    String getCharset();

    /**
     * Sets the charset for this HTTP body.
     */
    void setCharset(String charset);

    /**
     * Returns the content type for this body.
     */
    String getContentType();

    RequestBody toRequestBody();

}
