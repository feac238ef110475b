/*
 * Parser that yields no body: parseBody returns null and isSuccessData reports failure for any
 * token.
 */
package com.velreren.papaqi.http.parser;

import org.json.JSONObject;

public class NullParser extends BaseParser {

    @Override
    public Object parseBody(final JSONObject content) {
        return null;
    }

    @Override
    public boolean isSuccessData(Object expectedTypeToken) {
        return false;
    }

}
