/*
 * Returns the payload as its JSON text, or an empty string when there is none, so the body is
 * never null.
 */
package com.velreren.papaqi.http.parser;

import org.json.JSONObject;

public class RawStringParser extends BaseParser {

    @Override
    public Object parseBody(JSONObject object) {
        return toJsonString(object);
    }

    public String toJsonString(JSONObject object) {
        return object != null ? object.toString() : "";
    }
}
