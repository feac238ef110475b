/*
 * Saves a third-party access token with the passport service and interprets the reply.
 * buildSaveParams produces the form fields for the URL from getSaveAuthTokenUrl.
 * parseSaveAuthToken returns a LoginResponse that carries only code and msg. Account data and
 * follow-up state are not returned; they are pushed into the LoginManager singleton instead.
 * A00000 stores a full login response, P00801 stores a token plus phone and area code, P00803
 * stores a token plus email, and P00807 stores a bind token. Other codes change nothing.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;
import com.iqiyi.passportsdk.net.PassportParams;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SaveAuthToken extends BaseJsonParser {
    @Override
    public Object parseResponse(JSONObject response) {
        return parseSaveAuthToken(response);
    }

    public Map<String, String> buildSaveParams(int source, String ouid, String ouname,
                                               String accessToken, String atokenExpire, String iconUrl) {
        // A TreeMap keeps the keys sorted, so anything iterating the returned map sees them
        // alphabetically. ouid, atoken, ouname and expire are put in even when their values are
        // null.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("source", source + "");
        params.put("ouid", ouid);
        params.put("atoken", accessToken);
        params.put("ouname", ouname);
        params.put("expire", atokenExpire);
        params.put("verifyPhone", "1");
        params.put("union_app", PassportManager.getClientInfo().getUnionApp());
        // icon is the one optional field: it is left out entirely when iconUrl is null or empty.
        if(!TextUtils.isEmpty(iconUrl)) {
            params.put("icon", iconUrl);
        }
        params.put("envinfo", PassportManager.getClientInfo().getEnvInfo());
        // Common parameters are merged in last, after every call-specific field has been set.
        PassportParams.putCommonParams(params);
        return params;
    }

    public String getSaveAuthTokenUrl() {
        return "https://passport.iqiyi.com/apis/thirdparty/save_auth_token.action";
    }

    public UserInfo.LoginResponse parseSaveAuthToken(JSONObject response) {
        // The returned object gets only code and msg. The parsed account fields go on a separate
        // object that is handed to LoginManager.
        UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();

        String code = optString(response, "code");
        String message = optString(response, "msg");
        loginResponse.code = code;
        loginResponse.msg = message;

        JSONObject data = optJSONObject(response, "data");
        if ("A00000".equals(code)) {
            JSONObject userInfoJson = optJSONObject(data, "userinfo");
            // In this reply the guide block is under "guid". uname and phone come from userinfo,
            // while authcookie sits directly in data.
            JSONObject guidJson = optJSONObject(data, "guid");

            UserInfo.LoginResponse signAccountLoginResponse = new UserInfo.LoginResponse();

            signAccountLoginResponse.setUserId(optString(userInfoJson, "uid"));

            signAccountLoginResponse.authcookie = optString(data, "authcookie");
            signAccountLoginResponse.uname = optString(userInfoJson, "uname");

            signAccountLoginResponse.phone = optString(userInfoJson, "phone");
            if (guidJson != null) {
                signAccountLoginResponse.privilegeContent = optString(guidJson, "privilege_content");
                signAccountLoginResponse.chooseContent = optString(guidJson, "choose_content");
                signAccountLoginResponse.acceptNotice = optString(guidJson, "accept_notice");
                signAccountLoginResponse.bindType = optString(guidJson, "bind_type");
            }

            LoginManager.getInstance().setLoginResponse(signAccountLoginResponse);

        } else if ("P00801".equals(code)) { //following 801, 803 and 807
            // Each follow-up branch does nothing when data is missing. When data is present but a
            // key is absent, an empty string is stored for that key.
            if (data != null) {
                LoginManager.getInstance().setToken(optStringWithDefault(data, "token", ""), true);
                LoginManager.getInstance().setPhone(optStringWithDefault(data, "phone", ""));
                LoginManager.getInstance().setAreaCode(optStringWithDefault(data, "area_code", ""));
            }
        } else if ("P00803".equals(code)) {
            if (data != null) {
                LoginManager.getInstance().setToken(optStringWithDefault(data, "token", ""), true);
                LoginManager.getInstance().setEmail(optStringWithDefault(data, "email", ""));
            }
        } else if ("P00807".equals(code)) {
            if (data != null) {
                LoginManager.getInstance().setBindToken(optStringWithDefault(data, "token", ""));
            }

        }

        return loginResponse;
    }
}
