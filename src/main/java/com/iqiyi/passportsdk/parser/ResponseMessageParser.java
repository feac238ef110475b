/*
 * Maps a reply's code to a single message string: fixed texts for A00000 and A00006, otherwise the
 * reply's own msg.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.net.BaseJsonParser;

import org.json.JSONObject;

public class ResponseMessageParser extends BaseJsonParser {
    public ResponseMessageParser() {
    }

    @Override
    public Object parse( JSONObject rootJSON) {
        return this.parseMessage(rootJSON) ;
    }

    public String parseMessage( JSONObject rootJSON) {
        // This default survives only when the code is neither of the two fixed cases and the reply
        // has no msg key.
        String msg = "服务器异常";
        String code = this.optString(rootJSON, "code");
        if(code.equals("A00000")) {
            msg = "success";
        } else if(code.equals("A00006")) {
            msg = "输入的昵称或个性签名不合法";
        } else {
            if(rootJSON.has("msg")) {
                msg = this.optString(rootJSON, "msg");
            }

            // For example, code P00181 with msg x yields "P00181#x".
            if("P00181".equals(code)){
                msg="P00181#"+msg;
            }
        }

        return msg;
    }
}
