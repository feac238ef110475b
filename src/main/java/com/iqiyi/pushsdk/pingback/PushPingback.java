/*
 * Reports received and clicked push messages to a pingback server as one fire-and-forget HTTP GET
 * per event, and extracts the id, title and content from a push message's JSON. reportReceived and
 * reportClicked stamp the pingback type on the entity, reportIfValid drops entities with no
 * message id, and postPingback builds the query and enqueues the request on a new OkHttpClient.
 * The static getters each parse the JSON text on their own, and PushPingbackEntity uses them to
 * fill its title and content.
 */
package com.iqiyi.pushsdk.pingback;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.iqiyi.pushsdk.AppContext;
import com.iqiyi.pushsdk.DeviceInfo;
import com.iqiyi.pushsdk.log.Logger;

import java.io.IOException;

import org.json.JSONObject;

public class PushPingback {

    private PushPingback() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; instance is also a
     * public field, so it can be read or replaced without this method.
     */
    public static synchronized PushPingback getInstance() {
        if (instance == null) {
            instance = new PushPingback();
        }
        return instance;
    }

    /**
     * Host used when the ppq.stats.host setting is absent; postPingback puts the http scheme in
     * front of it.
     */
    private static String PUSH_HOST = "pingback.example";
    public static PushPingback instance = null;

    /**
     * 推送收到以后进行的pingback记录
     */
    public void reportReceived(PushPingbackEntity entity) {
        if (entity != null) {
            // Type 5 marks a received message and type 1 a click; the entity keeps the new type
            // after the call.
            entity.setPingbackType("5");
            reportIfValid(entity);
        }
    }

    /**
     * 推送点击以后pingback上报
     */
    public void reportClicked(PushPingbackEntity entity) {
        if (entity != null) {
            entity.setPingbackType("1");
            reportIfValid(entity);
        }
    }

    public void reportIfValid(PushPingbackEntity entity) {
        // 实体为空或消息id为空时，均不会上报
        if (entity == null) {
            Logger.debug("PhoneMessagePingBack", "upLoadPushMessagePingBack: pingback entity is null");
        } else if (TextUtils.isEmpty(entity.getMessageId())) {
            Logger.debug("PhoneMessagePingBack", "upLoadPushMessagePingBack: msgid is null");
        } else {
            postPingback(entity);
        }
    }

    public void postPingback(PushPingbackEntity entity) {
        if (entity != null) {
            Logger.debug("PhoneMessagePingBack", "upLoadPushMessagePingBack: msgid is ", entity.getMessageId(), "; sdk is ", entity.getSdk(), "; type is ", entity.getPingbackType());
            // Query values come from the entity and device info; app id and device id fall back to
            // "" when no config is set, and p_time is in milliseconds.
            // The setting "ppq.stats.host" (host:port) names the pingback server in place of PUSH_HOST.
            HttpUrl httpUrl = HttpUrl.parse("http://" + System.getProperty("ppq.stats.host", PUSH_HOST)).newBuilder()
                    .addPathSegments("v5/mbd/push")
                    .addQueryParameter("p_type", entity.getPingbackType())
                    .addQueryParameter("m_id", entity.getMessageId())
                    .addQueryParameter("os", DeviceInfo.getOsVersion())
                    .addQueryParameter("ua_model", DeviceInfo.getModel())
                    .addQueryParameter("p_channel", entity.getSdk())
                    .addQueryParameter("a_id", AppContext.getConfig() != null ? AppContext.getConfig().getAppId() + "":"")
                    .addQueryParameter("m_title", entity.getMsgTitle())
                    .addQueryParameter("m_content", entity.getMsgContent())
                    .addQueryParameter("p_time", System.currentTimeMillis() + "")
                    .addQueryParameter("u", AppContext.getConfig() != null ? AppContext.getConfig().getDeviceId() + "" : "")
                    .addQueryParameter("p1", "gphone")
                    .build();
            // A new client is made for each pingback and enqueue returns at once; the callbacks
            // only log, so a failed pingback is not retried and the HTTP status is not checked.
            Request httpRequest = new Request.Builder().url(httpUrl).build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.debug("PhoneMessagePingBack", "push pingback onFailure:  " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Logger.debug("PhoneMessagePingBack", "push pingback send  Success");
                }
            });
        }
    }

    /**
     * Returns null when the text is empty, is not a JSON object or has no message object, and an
     * empty string when message has no id; a numeric id such as 42 comes back as "42".
     */
    public static String getMessageId(String wholeMessage) {
        String messageId = null;
        if (!TextUtils.isEmpty(wholeMessage)) {
            try {
                JSONObject pushMsg = new JSONObject(wholeMessage);
                JSONObject message = pushMsg.optJSONObject("message");
                if (message != null) {
                    messageId = message.optString("id", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messageId;
    }

    /**
     * Same lookup for the title: {"message":{"title":"Hi"}} gives Hi, while that same text gives
     * an empty content and an empty id.
     */
    public static String getMessageTitle(String wholeMessage) {
        String title = null;
        if (!TextUtils.isEmpty(wholeMessage)) {
            try {
                JSONObject pushMsg = new JSONObject(wholeMessage);
                JSONObject message = pushMsg.optJSONObject("message");
                if (message != null) {
                    title = message.optString("title", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return title;
    }

    /**
     * Same rules for the content; each getter parses the whole text again, so the entity
     * constructor parses it twice.
     */
    public static String getMessageContent(String wholeMessage) {
        String content = null;
        if (!TextUtils.isEmpty(wholeMessage)) {
            try {
                JSONObject pushMsg = new JSONObject(wholeMessage);
                JSONObject message = pushMsg.optJSONObject("message");
                if (message != null) {

                    content = message.optString("content", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }
}
