package com.iqiyi.passportsdk.api.request;

import org.json.JSONObject;

/**
 * Turns the JSON body of a passport response into the request's result; parse is the name most
 * parsers implement, convert the one the SDK calls.
 */
public interface JsonResponseParser<T> {

    T parse(JSONObject json);

    default T convert(JSONObject json) {
        return parse(json);
    }
}
