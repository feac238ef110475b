package org.velreren.net.body;

import c.ab;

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

    ab toRequestBody();

}
