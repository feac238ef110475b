/*
 * Parses a third-party login response string and acts on the result code in "code". On "A00000" it
 * builds a user record from the "userinfo", "cookie_qencry" and optional "guidResult" parts of
 * "data" and hands it to LoginManager to save. On "P00801", "P00803" and "P00807" it stores the
 * token and contact fields from "data" in LoginManager instead. The caller gets back only the code
 * and message, so session data must be read from LoginManager afterwards.
 */
package com.iqiyi.passportsdk.thirdparty.login2;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo.LoginResponse;
import com.iqiyi.passportsdk.net.BaseJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginParser extends BaseJsonParser {
    @Override
    public Object parse(JSONObject jsonObject) {
        return parseResponse(jsonObject);
    }

    public LoginResponse parseResponse(JSONObject jsonObject) {
        return null;
    }

    public LoginResponse parseLoginResponse(String loginString) {
        // Created first so that null input or a JSON syntax error still returns a non-null
        // response.
        LoginResponse response = new LoginResponse();
        if (loginString == null) return response;
        try {
            // This separate object receives the user fields and is the one saved; the returned
            // response never carries them.
            LoginResponse response1 = new LoginResponse();
            JSONObject json = new JSONObject(loginString);
            String code = optString(json, "code");
            String msg = optString(json, "msg");
            response.code = code;
            response.msg = msg;

            JSONObject data = optJSONObject(json, "data");

            // Any code other than the four listed leaves only code and msg set and writes nothing
            // to LoginManager.
            if ("A00000".equals(code)) {
                //登录成功
                JSONObject cookie = optJSONObject(data, "cookie_qencry");
                JSONObject user = optJSONObject(data, "userinfo");

                JSONObject guidResult = optJSONObject(data, "guidResult");

                response1.setUid(optString(user, "uid"));
                response1.cookieValue = optString(cookie, "value");
                response1.nickname = optString(user, "nickname");
                response1.phoneNumber = optString(user, "phoneno");

                if (guidResult != null) {
                    response1.privilegeContent = optString(guidResult, "privilege_content");
                    response1.chooseContent = optString(guidResult, "choose_content");
                    response1.acceptNotice = optString(guidResult, "accept_notice");
                    response1.bindType = optString(guidResult, "bind_type");
                }

                //保存登录信息
                LoginManager.getInstance().saveLoginResponse(response1);
            } else if ("P00801".equals(code)) {
                //绑定手机号码
                if (data == null) return response;

                // A missing data object has already returned above; missing keys here become empty
                // strings, so LoginManager receives "" rather than null.
                String token = optStringWithDefault(data, "token", "");
                LoginManager.getInstance().setToken(token, true);

                String phone = optStringWithDefault(data, "phone", "");
                LoginManager.getInstance().setPhone(phone);

                String areaCode = optStringWithDefault(data, "area_code", "");
                LoginManager.getInstance().setAreaCode(areaCode);

            } else if ("P00803".equals(code)) {
                //绑定邮件
                if (data == null) return response;

                String token = optStringWithDefault(data, "token", "");
                LoginManager.getInstance().setToken(token, true);

                String email = optStringWithDefault(data, "email", "");
                LoginManager.getInstance().setEmail(email);
            } else if ("P00807".equals(code)) {
                if (data == null) return response;

                String token = optStringWithDefault(data, "token", "");
                // Unlike the two branches above, this stores the token through setBindToken rather
                // than setToken.
                LoginManager.getInstance().setBindToken(token);
            }
        } catch (JSONException e) {
            // Malformed input is logged and the response is returned as filled so far; if the
            // JSONObject constructor threw, code and msg stay unset.
            e.printStackTrace();
        }
        return response;
    }
}
