/*
 * Reads a validity flag and a host list from JSON. fromJson sets each key that is present, and
 * parseHosts turns the array into strings.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostConfig {

    private boolean valid;

    private List<String> hosts;

    /**
     * If hosts is present but not an array, optJSONArray gives null and hosts stays null. valid
     * stays false when its key is absent.
     */
    public static HostConfig fromJson(JSONObject object) {
        HostConfig config = new HostConfig();
        if (!object.isNull("valid")) {
            config.setValid(object.optBoolean("valid"));
        }
        if (!object.isNull("hosts")) {
            config.setHosts(parseHosts(object.optJSONArray("hosts")));
        }
        return config;
    }

    /**
     * optString turns non-string elements into their text. An empty array yields null, so parsing
     * never produces an empty host list.
     */
    private static List<String> parseHosts(JSONArray array) {
        List<String> hosts = null;
        if (array != null) {
            hosts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                hosts.add(array.optString(i));
            }
            if (hosts.isEmpty()) {
                hosts = null;
            }
        }
        return hosts;
    }

    public boolean isValid() {
        return valid;
    }

    public HostConfig setValid(boolean valid) {
        this.valid = valid;
        return this;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public HostConfig setHosts(List<String> hosts) {
        this.hosts = hosts;
        return this;
    }

}
