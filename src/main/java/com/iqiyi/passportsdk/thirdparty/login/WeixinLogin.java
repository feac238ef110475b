/*
 * Performs WeChat code login. buildWeixinParams wraps the caller's code with the fixed type 29,
 * isapp and verifyPhone flags and the common parameters, for posting to the callback URL.
 * parseWeixinLogin returns a LoginResponse holding only code and msg and pushes everything else
 * into the LoginManager singleton. On A00000 it stores a new response with account fields and VIP
 * info. On P00801, P00803 and P00807 it applies the same token, phone, area code, email and
 * bind-token updates as the other third-party parsers here.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;
import com.iqiyi.passportsdk.net.PassportParams;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class WeixinLogin extends BaseJsonParser {
    @Override
    public Object parseResponse(JSONObject response) {
        return parseWeixinLogin(response);
    }

    public String getWeixinCallbackUrl() {
        return "https://passport.iqiyi.com/apis/thirdparty/weixin_callback.action";
    }

    public Map<String, String> buildWeixinParams(String weixinCode) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("type", "29");
        params.put("isapp", "1");
        params.put("verifyPhone", "1");
        params.put("code", weixinCode);
        params.put("envinfo", PassportManager.getClientInfo().getEnvInfo());
        params.put("union_app", PassportManager.getClientInfo().getUnionApp());
        // Common parameters are added after the call-specific entries in the sorted map.
        PassportParams.putCommonParams(params);
        return params;
    }

    public UserInfo.LoginResponse parseWeixinLogin(JSONObject response) {
        UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
        // A null response skips all parsing, so code and msg stay at their defaults on the
        // returned object.
        if (response != null) {
            String code = optString(response, "code");
            String message = optString(response, "msg");
            loginResponse.code = code;
            loginResponse.msg = message;

            JSONObject data = optJSONObject(response, "data");
            if ("A00000".equals(code)) {
                UserInfo.LoginResponse signAccountLoginResponse = new UserInfo.LoginResponse();

                // Unlike SaveAuthToken, the account fields here sit directly in data, and the auth
                // cookie comes from cookie_qencry.
                signAccountLoginResponse.setUserId(optString(data, "uid"));
                signAccountLoginResponse.uname = optString(data, "uname");
                signAccountLoginResponse.authcookie = optString(data, "cookie_qencry");
                signAccountLoginResponse.loginState = optString(data, "login_state");
                signAccountLoginResponse.icon = optString(data, "icon");
                signAccountLoginResponse.accountType = optString(data, "accountType");

                // email is assigned only when the key exists, so a reply without it leaves the
                // field at its default.
                if(data != null && data.has("email")) {
                    signAccountLoginResponse.email = optString(data, "email");
                }
                //vip_info
                UserInfo.Vip vip = new UserInfo.Vip();

                // VIP parsing is wrapped in its own try block. If it throws, the stack trace is
                // printed, vip stays unset, and the login is still stored below.
                try {
                    JSONObject vipMap = optJSONObject(data, "qiyi_vip_info");
                    // When there is no qiyi_vip_info object, an empty Vip is still attached, so
                    // vip is non-null after a normal parse.
                    if(vipMap != null) {
                        vip.level = optString(vipMap, "level");
                        vip.status = optString(vipMap, "status");
                        vip.payType = optString(vipMap, "pay_type");
                        // name, deadline, surplus, channel and autoRenew default to empty strings
                        // when absent. The other VIP fields rely on optString's own handling.
                        vip.name = optStringWithDefault(vipMap, "name", "");
                        vip.vType = optString(vipMap, "v_type");
                        vip.type = optString(vipMap, "type");
                        vip.deadline = optStringWithDefault(vipMap, "deadline", "");
                        vip.surplus = optStringWithDefault(vipMap, "surplus", "");
                        vip.channel = optStringWithDefault(vipMap, "channel", "");

                        vip.autoRenew = optStringWithDefault(vipMap, "autoRenew", "");
                    }

                    signAccountLoginResponse.vip = vip;

                } catch (Exception vipParseE) {
                    vipParseE.printStackTrace();
                }

                LoginManager.getInstance().setLoginResponse(signAccountLoginResponse);

            } else if ("P00801".equals(code)) { //following 801, 803 and 807
                // These branches mirror SaveAuthToken and XmSsoLogin; a missing data object leaves
                // LoginManager untouched.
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
        }
        return loginResponse;
    }
}
