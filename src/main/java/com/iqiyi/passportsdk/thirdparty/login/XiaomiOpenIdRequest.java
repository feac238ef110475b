/*
 * Requests a Xiaomi open id. buildOpenIdUrl forms an unsigned query to the Xiaomi account server
 * from the client id and auth code. parseOpenId pulls data.openId out of the reply.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.net.BaseJsonParser;

import org.json.JSONObject;

public class XiaomiOpenIdRequest extends BaseJsonParser {
    @Override
    public Object parseResponse(JSONObject response) {
        return parseOpenId(response);
    }

    public String buildOpenIdUrl(String clientId, String authcode) {
        StringBuffer sb = new StringBuffer("https://open.account.xiaomi.com/user/openidV2?");
        sb.append("agenttype=21&");
        sb.append("clientId=").append(clientId).append("&");
        sb.append("token=").append(authcode);
        return sb.toString();
    }

    public String parseOpenId(JSONObject response) {
        // A missing code defaults to -1, so only an explicit 0 counts as success. Every other
        // case, including absent data or openId, returns null.
        long code = optLong(response, "code", -1L);
        String openId = null;
        if (code == 0L) {
            JSONObject dataJson = optJSONObject(response, "data");
            if (dataJson != null) {
                openId = optStringWithDefault(dataJson, "openId", null);
            }
        }

        return openId;
    }
}
