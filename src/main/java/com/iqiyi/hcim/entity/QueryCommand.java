package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.log.QuillHelper;

import org.json.JSONObject;

/**
 * Command from the server asking what state the client is in; the answer goes into the log.
 */
public class QueryCommand extends BaseCommand {

    public QueryCommand(String body) {
        super(body);
    }

    public static QueryCommand fill(JSONObject object) {
        return new QueryCommand(object.toString());
    }

    /** Writes the queried state to the SDK log, which the next upload carries to the server. */
    public void mindVision() {
        QuillHelper.log("Query command: " + getBody());
    }
}
