/*
 * Converts a raw response body into a BaseResult for the fingerprint request. The result is a
 * FingerprintResult when the JSON has code "0" and a result object whose dfp, expireAt and ttl are
 * all non-empty. Otherwise it is a MessageResult that carries the server's message, or "Unknown
 * error" when there is none.
 */
package com.velreren.security.fingerprint.request;

import android.text.TextUtils;

import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.toolbox.ConvertUtils;

import com.velreren.security.fingerprint.model.BaseResult;
import com.velreren.security.fingerprint.model.FingerprintResult;
import com.velreren.security.fingerprint.model.MessageResult;

public class DfpResponseParser implements ResponseConverter<BaseResult> {

    public BaseResult parseResponse(byte[] data, String parserFormat) {

        JSONObject json = ConvertUtils.bytesToJson(data, parserFormat);

        return parseResult(json);
    }

    private BaseResult parseResult(JSONObject data) {

        DebugLog.d("FingerPrint", "parseData data : ", data);

        BaseResult baseResult = null;

        // Null only when the body did not convert to JSON; DfpRequester handles a null result as a
        // failure and escalates.
        if (data == null) return baseResult;

        // optString returns "" for missing keys, so for example a result of
        // {"dfp":"x","expireAt":"","ttl":"60"} fails the emptiness check below and falls through
        // to a MessageResult.
        if (data.has("code") && "0".equals(data.optString("code")) &&
                data.has("result") && data.optJSONObject("result") != null)
        {
            JSONObject resultObject = data.optJSONObject("result");
            String dfp = resultObject.optString("dfp");
            String expireAt = resultObject.optString("expireAt");
            String ttl = resultObject.optString("ttl");
            if (!(TextUtils.isEmpty(dfp) ||
                    TextUtils.isEmpty(expireAt) ||
                    TextUtils.isEmpty(ttl)))
            {
                baseResult = new FingerprintResult(dfp, expireAt, ttl);
            }
        }
        if (baseResult == null) {
            if (data.has("message") ) {
                baseResult = new MessageResult(data
                        .optString("message"));
            } else {
                baseResult = new MessageResult("Unknown error");
            }
        }
        return baseResult;
    }

    public boolean hasData(BaseResult result) {

        return result != null;
    }

    @Override
    public BaseResult convert(byte[] data, String parserFormat) {

        return parseResponse(data, parserFormat);
    }

    @Override
    public boolean isSuccessData(BaseResult result) {

        return hasData(result);
    }
}
