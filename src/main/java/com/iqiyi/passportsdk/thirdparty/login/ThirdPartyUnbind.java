/*
 * Unbinds one third-party account, identified by the source passed to the constructor, from the
 * current user. getUnbindUrl builds a signed query carrying the auth cookie, source and device
 * ids. parseUnbindResponse returns the reply code and removes the source's entry from the current
 * user's bindMap only on A00000.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.net.BaseJsonParser;
import com.iqiyi.passportsdk.net.PassportParams;

import org.json.JSONObject;

public class ThirdPartyUnbind extends BaseJsonParser {
    /**
     * Set once in the constructor. It is used both as the URL parameter and, as a string key, for
     * the bindMap removal.
     */
    private int source;

    @Override
    public Object parseResponse(JSONObject response) {
        return parseUnbindResponse(response);
    }

    public ThirdPartyUnbind(int source) {
        this.source = source;
    }

    public String getUnbindUrl() {
        StringBuffer sbuf = new StringBuffer("https://passport.iqiyi.com/apis/sns/unbind.php?");
        sbuf.append("isapp=1").append("&");
        sbuf.append("authcookie").append("=").append(PassportAccountInfo.getAuthcookie()).append("&");
        sbuf.append("source").append("=").append(source).append("&");
        sbuf.append("udid").append("=").append(PassportManager.getClientInfo().getUdid()).append("&");
        sbuf.append("openudid").append("=").append(PassportManager.getClientInfo().getUdid()).append("&");
        sbuf.append("uniqid").append("=").append(PassportManager.getClientInfo().getUniqueId());
        return PassportParams.buildSignedQuery(sbuf.toString());
    }

    public String parseUnbindResponse(JSONObject response) {
        String code = optString(response, "code");
        if (code.equals("A00000")) {
            // The key is the source turned into a string; for example, source 2 removes the entry
            // "2".
            PassportManager.getCurrentUser().bindMap.remove("" + source);
        }
        return code;
    }
}
