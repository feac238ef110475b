/*
 * Performs the SDK's one-off HTTP calls: sending a chat message, pulling pending commands, reading
 * server time, uploading logs and pingbacks, and looking up host settings. sendConfiguredMessage
 * gathers the token, uid and business from preferences and the SDK's login config. It then hands
 * off to sendMessage, which signs the form and posts it to the API host from DomainManager.
 * fetchCommands stores the date tag returned by the history service so the next call resumes after
 * it. The upload and time calls log their failures and turn them into false or zero instead of
 * throwing.
 */
package com.iqiyi.hcim.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.core.im.LoginConfig;
import com.iqiyi.hcim.core.im.ResultCode;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.HostConfig;
import com.iqiyi.hcim.entity.MessageRecord;
import com.iqiyi.hcim.entity.SyncPacket;
import com.iqiyi.hcim.log.ChatTypeChecker;
import com.iqiyi.hcim.log.DomainManager;
import com.iqiyi.hcim.log.QuillHelper;
import com.iqiyi.hcim.type.AppType;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.PrefUtils;
import com.iqiyi.hcim.utils.http.HttpClient;
import com.iqiyi.hcim.utils.json.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpActions {
    public static ResultCode sendMessage(BaseMessage message, String xBusiness, String business, Integer autoType,
                                         String autoToken, String uid, String version) {


        ResultCode.checkParams(autoToken, uid, message.getTo(), message.getBody(), message.getMessageId(), version);

        // Group messages are sent as "groupchat" and all others as "chat".
        String chattype = (message.isFromGroup() ? BaseMessage.SessionType.groupchat :
                BaseMessage.SessionType.chat).name();
        String date = String.valueOf(message.getDate());
        // A missing auth type is sent as "1" and a missing type becomes an empty itype. A missing
        // privacy leaves the privacy field out of the form entirely.
        String autoType_ = autoType == null ? "1" : String.valueOf(autoType);
        String itype = message.getType() == null ? "" : message.getType().getCustomType();
        String privacy = message.getPrivacyType() == null ? "" : message.getPrivacyType().name().toUpperCase();
        String receiptType = String.valueOf(message.getRequestType());


        Bundle args = new Bundle();
        args.putString("from", uid);
        args.putString("to", message.getTo());
        args.putString("chattype", chattype);
        args.putString("date", date);
        args.putString("msgid", message.getMessageId());
        args.putString("atype", autoType_);
        args.putString("atoken", autoToken);
        args.putString("ver", version);
        args.putString("content", message.getBody());
        args.putString("itype", itype);
        args.putString("receiptType", receiptType);
        if (!TextUtils.isEmpty(privacy)) {
            args.putString("privacy", privacy);
        }
        if (!TextUtils.isEmpty(xBusiness)) {
            args.putString("domain", xBusiness);
        }
        if (!TextUtils.isEmpty(business)) {
            args.putString("business", business);

        }

        // The signature is computed over a TreeMap, so keys are in sorted order. It covers uid
        // plus every form field, but not sign itself, which is added to the form only afterwards.
        // Any field put into args after this loop would be sent unsigned.
        Map<String, String> params = new TreeMap<>();
        params.put("uid", uid);
        for (String key : args.keySet()) {
            String value = args.getString(key);
            params.put(key, value);
            // the access token is kept out of the log
            Logger.d("HCHttpActions sendMessage param, " + key + ":" + ("atoken".equals(key) ? "***" : value));
        }
        // Signs with a fixed key built into the client.
        String sign = HttpClient.buildSignature(params, "YOUR_SIGN_KEY");
        args.putString("sign", sign);
        Logger.d("HCHttpActions sendMessage param, sign:" + sign);


        String api = DomainManager.getInstance().getApi();
        // An IP-address host is reached over plain http and any other host over https; uid is also
        // repeated in the query string.
        String url = String.format("%s://%s/apis/msg/send.action?uid=%s", NetworkUtils.isIpAddress(api) ? "http" : "https", api, uid);

        Logger.d("HCHttpActions sendMessage URL: " + url);
        String response = HttpClient.doPostRequestForString(url, args);
        Logger.d("HCHttpActions sendMessage RES: " + response);

        ResultCode.checkNotEmpty(response, ResultCode.NO_RESPONSE);

        ResultCode ret;
        try {
            JSONObject json = new JSONObject(response);
            // A body with no numeric code also lands in the JSONException branch, because getLong
            // throws when the key is missing or not a number.
            long code = json.getLong("code");
            ret = ResultCode.HTTP_SERVER_CODE.setDetailCode(code);
        } catch (JSONException e) {
            // The failure log copies the form and drops the access token before logging it.
            Bundle logArgs = new Bundle(args);
            logArgs.remove("atoken");
            QuillHelper.log("ImHttp sending failed: " + response + "\n" + logArgs.toString());
            ret = ResultCode.BAD_JSON.setMessage("Res: " + response);
        }
        return ret;
    }

    public static ResultCode sendConfiguredMessage(BaseMessage message) {
        // Everything except the message comes from SDK state. The domain field comes from the
        // login config, while the business field comes from the message itself.
        Context context = ImSdk.getInstance().getSDKContext();
        ResultCode.checkNotNullObject(context, ResultCode.NULL_CONTEXT);

        int atype = NetworkUtils.getAuthType();
        String atoken = PrefUtils.getAuthToken(context);
        String uid = PrefUtils.getUid(context);
        LoginConfig loginConfig = ImSdk.INSTANCE.getConfig();
        String xBusiness = loginConfig.getBusiness();
        String business = message.getBusiness();

        String version = loginConfig.getClientVersion();

        return sendMessage(message, xBusiness, business, atype, atoken, uid, version);
    }

    /**
     * Only the HOTCHAT app type fetches commands. Every other type returns null rather than an
     * empty list, so callers must null-check.
     */
    public static List<BaseCommand> fetchCommands(Context context) {
        PrefUtils.getUid(context);
        String atoken = PrefUtils.getAuthToken(context);
        String dateTag = PrefUtils.getDateTag(context);

        final ChatTypeChecker checker = ChatTypeChecker.getInstance();
        AppType chatType = checker.getChatType();
        switch (chatType) {
            case HOTCHAT:
                Pair<String, List<BaseCommand>> pair = fetchCommandPair(atoken, dateTag);
                String newDateTag = pair.first;
                // The tag is saved before the caller sees the commands, and an empty tag never
                // overwrites the stored one. A reply with no tag therefore makes the next call
                // reuse the old tag.
                if (!TextUtils.isEmpty(newDateTag)) {
                    PrefUtils.saveDateTag(context, newDateTag);
                }
                return pair.second;
            default:
                return null;
        }
    }

    /**
     * Keeps only the records whose message is a BaseCommand and pairs them with the packet's new
     * date tag.
     */
    private static Pair<String, List<BaseCommand>> fetchCommandPair(String atoken, String dateTag) {
        ApiResponse<SyncPacket> response = HistoryServiceImpl.getInstance()
                .getRevokeMessage(atoken, dateTag);
        SyncPacket packet = response.getData();
        List<BaseCommand> commands = new ArrayList<>();
        for (MessageRecord msg : packet.getMessages()) {
            BaseMessage message = msg.getMessage();
            if (message instanceof BaseCommand) {
                commands.add((BaseCommand) message);
            }
        }
        return Pair.create(packet.getDateTag(), commands);
    }


    /**
     * Returns 0 when the request or the parse fails, so callers should treat 0 as "no server
     * time".
     */
    public static long getStandardTime() {
        String url = "http://" + System.getProperty("hcim.api.host", "time.example") + "/t";
        Logger.d("HCHttpActions getStandardTime, URL: " + url);
        long timestamp = 0;
        try {
            String response = HttpClient.doGetString(url);
            Logger.d("HCHttpActions getStandardTime, RES: " + NetworkUtils.abbreviate(response));
            timestamp = JsonSerializer.parseTimestampMillis(response);
        } catch (Exception e) {
            Logger.e("HCHttpActions getStandardTime", e);
        }

        return timestamp;
    }

    public static boolean uploadLog(String data) {
        // Nothing to upload counts as success, so null or empty data returns true without making a
        // request.
        if (TextUtils.isEmpty(data)) {
            return true;
        }
        boolean result = false;
        try {
            Logger.d("HCHttpActions uploadLogInfo, log size: " + data.length());
            String res = HttpClient.doPostJsonRequestForString("https://log.example/apis/public/log/upload", null, data);
            Logger.d("HCHttpActions uploadLogInfo, res: " + res);
            // The result follows the response's own success flag; an unparsable reply or any
            // throwable gives false.
            ApiResponse<Void> response = ApiResponse.fromJson(new JSONObject(res));
            result = response.isSuccess();
        } catch (Throwable e) {
            Logger.e("HCHttpAction uploadLogInfo", e);
        }
        return result;
    }

    private static boolean sendPingback(String msg) {
        // Same contract as uploadLog: null or empty input reports true without a request, and only
        // an HTTP 200 counts as delivered.
        if (msg != null && !msg.isEmpty()) {
            boolean result = false;
            try {
                Logger.d("HCHttpActions uploadPingback, msg: " + NetworkUtils.abbreviate(msg));
                Bundle params = new Bundle();
                params.putString("msg", msg);
                int code = HttpClient.doPostRequestCode("https://pingback.example/v5/ypt/im", params);
                Logger.d("HCHttpActions uploadPingback, code: " + code);
                result = (code == 200);
            } catch (Throwable e) {
                Logger.e("HCHttpAction uploadPingback", e);
            }
            return result;
        } else {
            return true;
        }
    }

    /**
     * msg must be non-null; its JSON text is posted as the single form field msg.
     */
    public static boolean uploadPingback(JSONObject msg) {
        return sendPingback(msg.toString());
    }

    public static boolean uploadPingbackArray(JSONArray msg) {
        return sendPingback(msg.toString());
    }

    /**
     * HostConfig here is the imported entity class, which shadows the same-named class in this
     * package. The method returns null when the reply is not JSON or its data cannot be parsed.
     * Bad JSON is replaced by an empty object so the parser path still runs, and parseHost
     * swallows its own errors.
     */
    public static HostConfig verifyIp(String businessName, String curIp) {
        Bundle params = new Bundle();
        params.putString("domain", businessName);
        params.putString("ip", curIp);
        String url = HttpClient.appendParams("http://203.0.113.7/apis/public/hosts", params);
        Logger.i("HCHttpActions verifyIp, url: " + url);
        String response = HttpClient.doGetString(url);
        Logger.i("HCHttpActions verifyIp, res: " + NetworkUtils.abbreviate(response));
        HostConfig hostsInfo = null;
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            json = new JSONObject();
        }

        ApiResponse<HostConfig> ret = ApiResponse.fromJsonWithParser(json, new ResponseParser() {
            @Override
            public Object parse(String data) {
                return parseHost(data);
            }

            HostConfig parseHost(String json) {
                HostConfig info = null;
                try {
                    info = HostConfig.fromJson(new JSONObject(json));
                } catch (JSONException e) {
                }
                return info;
            }
        });
        hostsInfo = ret.getData();
        return hostsInfo;
    }
}
