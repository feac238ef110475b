package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.api.request.JsonResponseParser;
import com.iqiyi.passportsdk.api.request.ResponseCallback;

import org.json.JSONObject;

/**
 * The signed-in user's profile on the passport server: the personal info and the avatar. The
 * answer is "success", "P00181#" and the message for that code, or the server's message.
 */
public final class UserApi {
    private UserApi() {
    }

    static final JsonResponseParser<String> RESULT_PARSER = new JsonResponseParser<String>() {
        @Override
        public String parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            String code = json.optString("code");
            if ("A00000".equals(code)) {
                return "success";
            }
            return "P00181".equals(code) ? "P00181#" + json.optString("msg") : json.optString("msg");
        }
    };

    public static void updatePersonalInfo(String nickname, String realName, String birthday, String gender,
                                          String province, String city, String work, String education,
                                          String industry, String selfIntro, String email, ResponseCallback callback) {
        PassportManager.getApi().updateUserInfo(PassportAccountInfo.getAuthCookie(), nickname, realName, gender,
                birthday, province, city, work, education, industry, selfIntro, email)
                .setParser(RESULT_PARSER).send(callback);
    }

    /** Makes the uploaded picture at iconUrl the user's avatar; success gives null. */
    public static void updateIcon(String iconUrl, final ResponseCallback callback) {
        PassportManager.getApi().modifyIcon(PassportAccountInfo.getAuthCookie(), iconUrl)
                .send(new com.iqiyi.passportsdk.api2.ApiCallbackHandler(callback));
    }
}
