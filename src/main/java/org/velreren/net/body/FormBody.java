/*
 * Turns a string map into an encoded form body once, at construction, and wraps those bytes as an
 * okhttp RequestBody when asked.
 */
package org.velreren.net.body;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FormBody extends AbstractBody<byte[]> {

    public FormBody(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            // Encodes with the charset in force at construction, so a later setCharset changes
            // only the content type, not these bytes.
            content = encode(params, getCharset());
        } else {
            content = null;
        }
    }

    @Override
    public RequestBody toRequestBody() {
        // A null or empty map yields a zero-length body rather than null.
        return RequestBody.create(MediaType.parse(getContentType()), getContent() != null ? getContent() : new byte[0]);
    }

    private byte[] encode(Map<String, String> params, String encoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), encoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), encoding));
                // Every pair ends with '&', the last one included, so {a=1} encodes to "a=1&";
                // pair order follows the map's iteration order.
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
    }

}
