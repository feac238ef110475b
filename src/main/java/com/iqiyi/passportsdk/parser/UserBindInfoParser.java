/*
 * Reads a bind-info reply into a UserBindInfo that carries the code and msg, plus four notice
 * texts from data.guid when the reply succeeds.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;

import org.json.JSONObject;

public class UserBindInfoParser extends BaseJsonParser {
    public UserBindInfoParser() {
    }

    @Override
    public Object parse( JSONObject rootJSON) {
        return this.parseUserBindInfo(rootJSON) ;
    }

    /**
     * Returns null only for a null root; any other input yields an object whose code and msg are
     * always copied from the reply, even on success.
     */
    public UserBindInfo parseUserBindInfo(JSONObject rootJSON) {
        if(rootJSON == null) {
            return null;
        } else {
            UserBindInfo info = new UserBindInfo();
            JSONObject dataJson = this.optJSONObject(rootJSON, "data");
            String code = this.optString(rootJSON, "code");
            String msg = this.optString(rootJSON, "msg");
            info.code = code;
            info.msg = msg;
            // A non-success code or absent data returns early with only code and msg; a success
            // reply lacking guid returns the same shape.
            if(!"A00000".equals(info.code) || dataJson == null) {
                return info;
            } else {
                JSONObject guidJson = this.optJSONObject(dataJson, "guid");
                if(guidJson != null) {
                    info.privilegeContent = this.optString(guidJson, "privilege_content");
                    info.chooseContent = this.optString(guidJson, "choose_content");
                    info.acceptNotice = this.optString(guidJson, "accept_notice");
                    info.bindType = this.optString(guidJson, "bind_type");
                }

                return info;
            }
        }
    }
}
