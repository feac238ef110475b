/*
 * Signs in with a Xiaomi open id and access token. getXmSsoUrl builds a signed passport query with
 * both values URL-encoded, and parseLoginResponse interprets the reply. Like the other third-party
 * parsers here, it returns a LoginResponse holding only code and msg and reports everything else
 * through the LoginManager singleton. A successful reply contributes only an auth cookie, so the
 * response stored on LoginManager has no user id, name or phone set.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;
import com.iqiyi.passportsdk.net.PassportParams;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.json.JSONObject;

public class XmSsoLogin extends BaseJsonParser {
    @Override
    public Object parseResponse(JSONObject jsonObject) {
        return parseLoginResponse(jsonObject);
    }

    public String getXmSsoUrl(String openId, String accessToken) {
        StringBuffer sb = new StringBuffer("https://passport.iqiyi.com/apis/thirdparty/xm_sso.action?");
        sb.append("openid=").append(PassportUtils.urlEncode(openId)).append("&");
        sb.append("access_token=").append(PassportUtils.urlEncode(accessToken)).append("&");
        sb.append("verifyPhone=").append("1").append("&");
        // The query is handed to buildSignedQuery with a trailing "&", the same shape
        // AuthCookieLogin uses.
        return PassportParams.buildSignedQuery(sb.toString());
    }

    public UserInfo.LoginResponse parseLoginResponse(JSONObject response) {
        UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
        if (response != null) {
            // code and msg fall back to null, so a reply without a code matches none of the
            // branches below and changes nothing.
            String code = optStringWithDefault(response, "code", null);
            String message = optStringWithDefault(response, "msg", null);
            loginResponse.code = code;
            loginResponse.msg = message;

            JSONObject dataObject = optJSONObject(response, "data");

            if ("A00000".equals(code)) {//pass
                // When the authcookie key is absent, the default null is used, and a response with
                // that null cookie is still stored.
                String authCookie = optStringWithDefault(dataObject, "authcookie", null);


                UserInfo.LoginResponse paLoginResponse = new UserInfo.LoginResponse();
                paLoginResponse.authcookie = authCookie;
                LoginManager.getInstance().setLoginResponse(paLoginResponse);

            } else if ("P00801".equals(code)) { //following 801, 803 and 807
                // Same follow-up handling as SaveAuthToken and WeixinLogin: a token with phone and
                // area code, a token with email, or a bind token, each skipped when data is
                // missing.
                if (dataObject != null) {
                    LoginManager.getInstance().setToken(optStringWithDefault(dataObject, "token", ""), true);
                    LoginManager.getInstance().setPhone(optStringWithDefault(dataObject, "phone", ""));
                    LoginManager.getInstance().setAreaCode(optStringWithDefault(dataObject, "area_code", ""));
                }
            } else if ("P00803".equals(code)) {
                if (dataObject != null) {
                    LoginManager.getInstance().setToken(optStringWithDefault(dataObject, "token", ""), true);
                    LoginManager.getInstance().setEmail(optStringWithDefault(dataObject, "email", ""));
                }
            } else if ("P00807".equals(code)) {
                if (dataObject != null) {
                    LoginManager.getInstance().setBindToken(optStringWithDefault(dataObject, "token", ""));
                }

            }
        }

        return loginResponse;
    }
}
