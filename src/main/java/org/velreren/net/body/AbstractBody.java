/*
 * Shared base for request bodies: it keeps the encoded content and a charset that defaults to
 * UTF-8, and builds a form-urlencoded content type from them.
 */
package org.velreren.net.body;

public abstract class AbstractBody<T> implements Body {

    protected T content = null;

    protected String charset = "UTF-8";

    protected String contentTypePrefix = "application/x-www-form-urlencoded; charset=";

    public T getContent() {
        return content;
    }

    @Override
    public String getCharset() {
        return charset;
    }

    @Override
    public void setCharset(String charset) {
        this.charset = charset;
    }

    @Override
    public String getContentType() {
        return contentTypePrefix + getCharset();
    }

}
