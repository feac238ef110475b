package com.iqiyi.hcim.entity;

import org.json.JSONObject;

/**
 * Command from the server that ends this device's session; the body is the server's JSON.
 */
public class KickoffCommand extends BaseCommand {

    public KickoffCommand(String body) {
        super(body);
    }

    public static KickoffCommand fill(JSONObject object) {
        return new KickoffCommand(object.toString());
    }
}
