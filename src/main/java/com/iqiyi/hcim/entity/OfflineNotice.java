package com.iqiyi.hcim.entity;

import org.json.JSONObject;

/**
 * Notice that a user or one of the user's devices went offline; the body is the server's JSON.
 */
public class OfflineNotice extends BaseNotice {

    public OfflineNotice(String body) {
        super(body);
    }

    public static OfflineNotice fill(JSONObject object) {
        return new OfflineNotice(object.toString());
    }
}
