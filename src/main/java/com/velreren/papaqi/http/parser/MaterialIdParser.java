/*
 * Pulls materialId from the payload, or returns null without one; optLong gives 0 when the key is
 * missing or not numeric.
 */
package com.velreren.papaqi.http.parser;

import org.json.JSONObject;

public class MaterialIdParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject object) {
        return parseMaterialId(object);
    }

    public Long parseMaterialId(JSONObject object) {
        return object != null ? Long.valueOf(object.optLong("materialId")) : null;
    }
}
