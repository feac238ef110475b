/*
 * Turns a third-party token exchange response into an SnsUserInfo record, caches it in
 * PassportManager's map keyed by platform type, and returns the response code so the caller can
 * branch on it.
 */
package com.iqiyi.passportsdk.thirdparty.login2;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.SnsUserInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyTokenParser extends BaseJsonParser {
    @Override
    public Object parse(JSONObject jsonObject) {
        return parseResult(jsonObject);
    }

    public String parseResult(JSONObject jsonObject) {
        return null;
    }

    public String parseToken(int snsType, String responseString) {
        // Null input returns null, while a string that is not valid JSON returns "", so callers
        // can tell these two cases apart from a real code.
        if (responseString == null) return null;

        String code = "";

        try {
            JSONObject json = new JSONObject(responseString);
            code = optString(json, "code");

            if ("A00000".equals(code)) {
                SnsUserInfo userInfo = new SnsUserInfo();

                JSONObject data = optJSONObject(json, "data");

                userInfo.setAtoken(optString(data, "access_token"));
                userInfo.setSnstype(snsType);
                userInfo.setOuid(optString(data, "ouid"));
                userInfo.setUname(optString(data, "ouname"));
                if (PassportManager.getInstance().snsUserInfoMap == null) {
                    PassportManager.getInstance().snsUserInfoMap = new HashMap<String, SnsUserInfo>();
                }
                // The key is the decimal form of snsType, so 2 becomes "2"; a later success for
                // the same type replaces the earlier entry.
                PassportManager.getInstance().snsUserInfoMap.put(snsType + "", userInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return code;
    }
}
