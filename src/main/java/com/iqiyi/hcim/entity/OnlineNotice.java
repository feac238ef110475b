package com.iqiyi.hcim.entity;

import org.json.JSONObject;

/**
 * Notice that a user or one of the user's devices went online; the body is the server's JSON.
 */
public class OnlineNotice extends BaseNotice {

    public OnlineNotice(String body) {
        super(body);
    }

    public static OnlineNotice fill(JSONObject object) {
        return new OnlineNotice(object.toString());
    }
}
