/*
 * Builds the signed request URL that looks up data by the current auth cookie, and returns the
 * response's "data" object as the parse result.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;
import com.iqiyi.passportsdk.net.PassportParams;

import org.json.JSONObject;

public class AuthCookieLogin extends BaseJsonParser {
    @Override
    public Object parseResponse(JSONObject response) {
        return extractData(response);
    }

    public String getPaByAuthCookieUrl() {
        StringBuffer sb = new StringBuffer("https://passport.iqiyi.com/apis/user/get_pa_by_authcookie.action?");
        // The auth cookie is read from PassportAccountInfo each time the URL is built, so the URL
        // follows whichever account is current at that moment.
        sb.append("authcookie").append("=").append(PassportAccountInfo.getAuthcookie()).append("&");
        return PassportParams.buildSignedQuery(sb.toString());
    }

    public JSONObject extractData(JSONObject response) {
        return optJSONObject(response, "data");
    }
}
