package com.iqiyi.hcim.entity;

import org.json.JSONObject;

/**
 * Command that withdraws a message sent before; the body is the id of that message.
 */
public class RevokeCommand extends BaseCommand {

    public RevokeCommand(String revokeMessageId) {
        super(revokeMessageId);
    }

    public String getRevokeMessageId() {
        return getBody();
    }

    /** Reads {"messageId": ...} as the server sends it in a revoke subscription. */
    public static RevokeCommand fill(JSONObject object) {
        return new RevokeCommand(object.optString("messageId"));
    }
}
