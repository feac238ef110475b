/*
 * Turns a raw HTTP response body into a ResponseEntity for the ResponseConverter interface.
 * convert decodes the bytes to JSON, and extractData records the code and message in instance
 * fields and picks out the payload. The subclass's parseBody then builds the typed body from that
 * payload. Because code and message are fields, a parser instance keeps state between calls, and
 * parse reads them straight after extractData sets them.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONObject;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.toolbox.ConvertUtils;

public abstract class BaseParser<T> implements ResponseConverter {
    /**
     * Only overwritten when the JSON has a msg key, so a response without msg keeps the previous
     * message on a reused instance.
     */
    protected String message;
    private String code;

    @Override
    public boolean isSuccessData(Object obj) {
        // The cast expects the object given back to be the ResponseEntity this converter produced.
        return validate((ResponseEntity) obj);
    }

    @Override
    public Object convert(byte[] body, String charSet) {
        return parse(body, charSet);
    }

    public String getCode() {
        return code;
    }


    public JSONObject extractData(JSONObject json) {
        JSONObject object = null;
        // Reset first so a null JSON does not leave the previous response's code in place.
        code = null;
        if (json != null) {
            AppLogger.logVerbose("BaseParser", "getHttpRequestString Json response = ");
            AppLogger.logLongMessage("BaseParser", json.toString());
            code = JsonUtils.getString(json, "code");
            if (json.has("msg")) {
                message = JsonUtils.getString(json, "msg");
            }
            object = JsonUtils.getJSONObject(json, "data");
            // The payload is looked for under data first, with content as the fallback key when
            // data yields null.
            if (object == null) {
                object = JsonUtils.getJSONObject(json, "content");
            }
        }
        return object;
    }

    public ResponseEntity<T> parse(byte[] bytes, String charSet) {
        JSONObject json = ConvertUtils.bytesToJson(bytes, charSet);
        T body = parseBody(extractData(json));
        ResponseEntity<T> entity = new ResponseEntity<T>();
        entity.setCode(code);
        entity.setMessage(message);
        entity.setData(body);
        return entity;
    }

    public boolean validate(ResponseEntity<T> obj) {
        // Every response counts as successful unless a subclass overrides this.
        return true;
    }

    public abstract T parseBody(JSONObject object);
}
