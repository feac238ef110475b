/*
 * Holds a user's push preferences and mute lists, converting them to and from JSON. Mute entries
 * are kept as bare names: fromJson strips everything from the first '@' on, and toJson takes a
 * domain to append when writing them back. pushable and detail use -1 to mean unset, and are then
 * left out of the JSON, as are null strings and null lists.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSettings {

    private String userName;

    private int pushable = -1;

    private int detail = -1;

    private String muteTime;

    private Collection<String> muteUsers;

    private Collection<String> muteGroups;

    /**
     * Each key is applied only when present and not JSON null, so an absent pushable or detail
     * stays at -1 and toJson still omits it.
     */
    public static PushSettings fromJson(JSONObject object) {
        PushSettings settings = new PushSettings();
        if (!object.isNull("userName")) {
            settings.setUserName(object.optString("userName"));
        }
        if (!object.isNull("pushable")) {
            settings.setPushable(object.optInt("pushable"));
        }
        if (!object.isNull("detail")) {
            settings.setDetail(object.optInt("detail"));
        }
        if (!object.isNull("muteTime")) {
            settings.setMuteTime(object.optString("muteTime"));
        }
        if (!object.isNull("muteUsers")) {
            settings.setMuteUsers(parseUserNames(object.optJSONArray("muteUsers")));
        }
        if (!object.isNull("muteGroups")) {
            settings.setMuteGroups(parseUserNames(object.optJSONArray("muteGroups")));
        }
        return settings;
    }

    /**
     * Each entry must contain '@': "u1@d" keeps "u1". An entry with no '@' makes indexOf return
     * -1, and substring then throws StringIndexOutOfBoundsException.
     */
    private static Collection<String> parseUserNames(JSONArray array) {
        List<String> users = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String s = array.optString(i);
            users.add(s.substring(0, s.indexOf("@")));
        }
        return users;
    }

    public PushSettings setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public void setPushable(int pushable) {
        this.pushable = pushable;
    }

    public void setDetail(int detail) {
        this.detail = detail;
    }

    public void setMuteTime(String muteTime) {
        this.muteTime = muteTime;
    }

    public void setMuteUsers(Collection<String> muteUsers) {
        this.muteUsers = muteUsers;
    }

    public void setMuteGroups(Collection<String> muteGroups) {
        this.muteGroups = muteGroups;
    }

    /**
     * Example: muteUsers ["u1"] with domain "d" is written as "u1@d". Returns null if a
     * JSONException is thrown.
     */
    public String toJson(String domain) {
        String pushQueryStr = null;
        try {
            JSONObject object = new JSONObject();
            if (userName != null) {
                object.put("userName", userName);
            }
            if (pushable != -1) {
                object.put("pushable", pushable);
            }
            if (detail != -1) {
                object.put("detail", detail);
            }
            if (muteTime != null) {
                object.put("muteTime", muteTime);
            }
            // A fresh list is built, so the stored bare names stay unchanged.
            if (muteUsers != null) {
                List<String> fullMuteUsers = new ArrayList<>();
                for (String mute : muteUsers) {
                    fullMuteUsers.add(mute + "@" + domain);
                }
                object.put("muteUsers", new JSONArray(fullMuteUsers));
            }
            if (muteGroups != null) {
                List<String> fullMuteGroups = new ArrayList<>();
                for (String group : muteGroups) {
                    fullMuteGroups.add(group + "" + domain);
                }
                object.put("muteGroups", new JSONArray(fullMuteGroups));
            }
            pushQueryStr = object.toString();
        } catch (JSONException e) {
        }
        return pushQueryStr;
    }

}
