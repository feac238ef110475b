/*
 * Static helpers that each parse a message body JSON string afresh and pull out one field, so
 * calls share no state and can come in any order. The helpers catch parse errors and fall back:
 * the empty string for itype and nickname, null for versions, extraMsg and param, 1 for showType,
 * the input itself for msg, and a possibly partial list for the list parsers.
 */
package com.iqiyi.x_imsdk.core.json;

import android.text.TextUtils;

import com.iqiyi.x_imsdk.core.entity.model.RichTxtMsgJump;
import com.iqiyi.x_imsdk.core.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMJsonParser {

    /**
     * 解析消息类型
     */
    public static String parseItype(String json) {
        // getString throws when itype is missing, so a missing key and unparsable input both give
        // the empty string.
        String itype = "";
        try {
            JSONObject jobj = new JSONObject(json);
            itype = jobj.getString("itype");
        } catch (Exception e) {

            e.printStackTrace();

        }
        return itype;
    }

    /**
     * 解析消息内容
     */
    public static String parseMsg(String json) {
        String msg;
        try {
            JSONObject jobj = new JSONObject(json);
            String type = jobj.optString("itype");
            // For "webcam" the msg value is kept as JSON text. optJSONObject returns null when msg
            // is not an object, the resulting NullPointerException is caught, and the plain string
            // value is used instead.
            if (type.equals("webcam")) {
                try {
                    msg = jobj.optJSONObject("msg").toString();
                } catch (java.lang.Exception ex) {
                    msg = jobj.optString("msg");
                }
            } else {
                msg = jobj.optString("msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // unparsable input is returned as it came
            msg = json;
        }
        return msg;
    }

    /**
     * 解析昵称
     */
    public static String parseNickname(String json) {
        // optString yields the empty string for a missing key, so both missing and unparsable
        // input give the empty string.
        String nickname = "";
        try {
            JSONObject jobj = new JSONObject(json);
            nickname = jobj.optString("nickname");
        } catch (Exception e) {

            e.printStackTrace();
        }
        return nickname;
    }

    /**
     * 解析minVersion最小版本
     */
    public static String parseMinVersion(String json) {
        // getString throws on a missing key and the catch is silent, so null means either missing
        // or unparsable; parseMaxVersion and parseExtraMsg behave the same way.
        String version = null;
        try {
            JSONObject jobj = new JSONObject(json);
            version = jobj.getString("minVersion");
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * 解析maxVersion最大版本
     */
    public static String parseMaxVersion(String json) {
        String version = null;
        try {
            JSONObject jobj = new JSONObject(json);
            version = jobj.getString("maxVersion");
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * 解析extraMsg
     */
    public static String parseExtraMsg(String json) {
        String extraMsg = null;
        try {
            JSONObject jobj = new JSONObject(json);
            extraMsg = jobj.getString("extraMsg");
        } catch (Exception e) {

        }
        return extraMsg;
    }

    /**
     * 解析showType
     */
    public static int parseShowType(String json) {
        // 1 is both the default for a missing key and the result for unparsable input; a
        // non-numeric showType also gives 1 through optInt.
        int type = 1;
        try {
            JSONObject jobj = new JSONObject(json);
            type = jobj.optInt("showType", 1);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return type;
    }

    /**
     * Returns the param value as a string; an object value comes back as its JSON text, and a
     * missing key gives null.
     */
    public static String parseParam(String json) {
        String param = null;
        try {
            JSONObject jobj = new JSONObject(json);
            param = jobj.getString("param");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Builds one RichTxtMsgJump per element of paramArray; a missing or empty array gives an empty
     * list.
     */
    public static List<RichTxtMsgJump> parseJumpList(String json) {
        List<RichTxtMsgJump> richTxtMsgJumpList = new ArrayList<RichTxtMsgJump>();
        DebugLog.info("IMJsonParser", "parseJumpArrayJson json: ", json);
        try {
            JSONObject jobj = new JSONObject(json);
            JSONArray jumpArray = jobj.optJSONArray("paramArray");
            if (jumpArray != null && jumpArray.length() > 0) {
                for (int i = 0; i < jumpArray.length(); i++) {
                    // getJSONObject throws for a non-object element, which ends the loop but keeps
                    // the entries already added, so the list can be partial.
                    JSONObject jobjTmp = jumpArray.getJSONObject(i);

                    RichTxtMsgJump richTxtMsgJump = new RichTxtMsgJump();
                    // optInt gives 0 for a missing location, length or biz_id.
                    richTxtMsgJump.setLocation(jobjTmp.optInt("location"));
                    richTxtMsgJump.setLength(jobjTmp.optInt("length"));
                    richTxtMsgJump.setBiz_id(jobjTmp.optInt("biz_id"));
                    // the jump object is kept as its JSON string
                    JSONObject jumpJobj = jobjTmp.optJSONObject("jump");
                    if (jumpJobj != null) {
                        richTxtMsgJump.setJump_params(jumpJobj.toString());
                    }
                    richTxtMsgJumpList.add(richTxtMsgJump);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return richTxtMsgJumpList;
    }

    /**
     * 单独消息中的接收者uid列表
     */
    public static List<Long> parseReceiverUids(String json) {
        // extraMsg is itself a JSON string nested inside the body and must hold a uidArray. For
        // example an extraMsg of {"uidArray":["12","x",0]} gives [12]: "x" fails to parse and 0 is
        // not positive.
        List<Long> receiverUidList = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(json);
            String extraMsg = jobj.optString("extraMsg");
            DebugLog.error("IMJsonParser", "parseReceiverUidList 1 : ", extraMsg);
            if (!TextUtils.isEmpty(extraMsg)) {
                DebugLog.debug("IMJsonParser", "parseReceiverUidList 2");
                JSONObject extraMsgObj = new JSONObject(extraMsg);
                // A missing uidArray throws a JSONException, which is caught below, so the result
                // is an empty list.
                JSONArray uidarray = extraMsgObj.getJSONArray("uidArray");
                if (uidarray != null && uidarray.length() > 0) {
                    for (int i = 0; i < uidarray.length(); i++) {
                        String uidstr = uidarray.getString(i);
                        // A non-numeric or empty uid is skipped.
                        long uid;
                        try {
                            uid = Long.valueOf(uidstr);
                        } catch (NumberFormatException nfe) {
                            continue;
                        }
                        if (uid > 0) {
                            receiverUidList.add(uid);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return receiverUidList;
    }
}
