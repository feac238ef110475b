/*
 * Handles phone-number token login. buildMobileTokenLoginUrl assembles a signed query from the
 * area code, number and auth code, and adds the LoginManager token when one exists. parseImgType
 * reads the reply. On the success code A00000 it copies uid, cookie, nickname, phone and the
 * optional guide fields into a new LoginResponse and stores it on the LoginManager singleton. Any
 * other code stores nothing. For every non-null response the caller gets back the raw response
 * code.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;
import com.iqiyi.passportsdk.net.PassportParams;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.json.JSONObject;

public class MobileThirdPartyTokenLogin extends BaseJsonParser {
    @Override
    public Object parseResponse(JSONObject response) {
        return parseImgType(response);
    }

    public String buildMobileTokenLoginUrl(String areaCode, String cellPhoneNumber, String authCode) {
        StringBuilder builder = new StringBuilder("https://passport.iqiyi.com/apis/phone/mobile_thirdparty_token_login.action");

        // requestType 18, serviceId 1 and new_device_login 1 are fixed values. The caller's values
        // are appended as given, and only the token below goes through PassportUtils.urlEncode.
        builder.append("?").append("requestType=").append(18).append("&");
        builder.append("area_code=").append(areaCode).append("&");
        builder.append("cellphoneNumber=").append(cellPhoneNumber).append("&");
        builder.append("authCode=").append(authCode).append("&");
        builder.append("serviceId=").append(1).append("&");
        builder.append("new_device_login=").append(1);

        // The token is appended only when LoginManager reports one; otherwise the query ends at
        // new_device_login=1.
        if (LoginManager.getInstance().hasToken()) {
            //拼接token
            builder.append("&").append("token=").append(PassportUtils.urlEncode(LoginManager.getInstance().getToken()));
        }

        return PassportParams.buildSignedQuery(builder.toString());
    }

    public String parseImgType(JSONObject response) {
        // A null response yields null instead of a code, so callers must handle both null and
        // unrecognised codes.
        if (response == null) {
            return null;
        }

        UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();

        String code = optString(response, "code");
        JSONObject dataJson = optJSONObject(response, "data");

        // imgtype is read before the code check, but the object it is stored on is discarded
        // unless the code is A00000.
        loginResponse.imgType = optInt(dataJson, "imgtype");

        if ("A00000".equals(code)) {

            JSONObject cookieJson = optJSONObject(dataJson, "cookie_qencry");
            JSONObject userInfoJson = optJSONObject(dataJson, "userinfo");
            JSONObject guidJson = optJSONObject(dataJson, "guidResult");

            loginResponse.setUserId(optString(userInfoJson, "uid"));
            loginResponse.authcookie = optString(cookieJson, "value");
            loginResponse.uname = optString(userInfoJson, "nickname");
            loginResponse.phone = optString(userInfoJson, "phoneno");
            // The guidResult block is optional; when it is absent, those four fields keep their
            // defaults.
            if (guidJson != null) {
                loginResponse.privilegeContent = optString(guidJson, "privilege_content");
                loginResponse.chooseContent = optString(guidJson, "choose_content");
                loginResponse.acceptNotice = optString(guidJson, "accept_notice");
                loginResponse.bindType = optString(guidJson, "bind_type");
            }

            LoginManager.getInstance().setLoginResponse(loginResponse);
        }

        return code;
    }
}
