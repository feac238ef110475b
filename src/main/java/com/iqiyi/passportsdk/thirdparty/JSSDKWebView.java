/*
 * Two-way JSON bridge between a passport page and the app. The page calls IqiyiJsBridge.invoke
 * with a message, and replies go back through callJsMethod, which runs window.iqiyi.invoke in the
 * page. Each message is handled on the UI thread and routed by its type. Page setup and account
 * sync run only on a passport-origin page, while close and title requests go to the JsSdkCallback
 * if one is set. Page setup sends the logged-in user's profile and device identifiers, and account
 * sync hands an authcookie from the page to the passport module.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.video.module.icommunication.Communication;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * JSSDK webView
 */
public class JSSDKWebView extends EzWebView {

    private final int modeDefault = 0;
    private final int modeSecond = 1;
    private final int modeThird = 2;

    /**
     * Set by the host; while it is null, close and title messages are dropped.
     */
    public JsSdkCallback callback;

    public JSSDKWebView(Context context) {
        super(context);
        addJsBridge();
    }

    public JSSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJsBridge();
    }

    public JSSDKWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addJsBridge();
    }


    private void addJsBridge() {
        addJavascriptInterface(new JsBridge(), "IqiyiJsBridge");
    }


    private class JsBridge{

        @JavascriptInterface
        public void invoke(final String message){
            // Bridge calls arrive on a WebView background thread; posting runs handleMessage on
            // the UI thread, where getUrl() and loadUrl() are used.
            post(new Runnable() {
                @Override
                public void run() {
                    handleMessage(message);
                }
            });
        }

    }

    /**
     * Malformed JSON or a missing or empty type ends the call with only a log entry and no reply
     * to the page.
     */
    private void handleMessage(String message){
        JSONObject obj;
        try {
            obj = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            PassportLog.debug("JSSDKWebView", "json error : json = ", message);
            return;
        }
        String type = obj.optString("type");
        if(StringUtils.isEmpty(type)){
            PassportLog.debug("JSSDKWebView", "type is empty");
            return;
        }
        // 请求中可能带有authcookie，只记录类型
        PassportLog.debug("JSSDKWebView", "type = ", type);
        // Null when the message has no request object; the close callback receives it as is, and
        // syncUserCookie treats null as no authcookie.
        JSONObject requestObj = obj.optJSONObject("request");
        switch (type) {
            case "JSBRIDGE_INIT_PAGE":
                if (isPassportPage()) {
                    init();
                }
                break;
            case "JSBRIDGE_CLOSE_PAGE":
                if(callback != null){
                    callback.onClosePage(requestObj);
                }
                break;
            case "JSBRIDGE_SYNC_USER":
                if (isPassportPage()) {
                    syncUserCookie(requestObj);
                }
                break;
            case "JSBRIDGE_SET_TITLE":
                if(callback != null){
                    // The title is read from the top level of the message, not from request.
                    callback.onSetTitle(obj.optString("title"));
                }
                break;
            default:
                break;
        }

    }


    /**
     * The profile fields under P00002, plus P00001 and P00003, are added only when logged in with
     * a non-null login response; the device fields are always added. If a put throws, whatever was
     * filled so far is still sent with result 1.
     */
    protected void init() {
        JSONObject params = new JSONObject();
        JSONObject P00002 = new JSONObject();
        try {
            if (PassportManager.isLogin()) {
                UserInfo.LoginResponse data = PassportManager.getCurrentUser().getLoginResponse();
                if (data != null) {
                    P00002.put("uid", data.getUserId());
                    P00002.put("user_name", data.uname);
                    P00002.put("email", data.email);
                    P00002.put("nickname", data.uname);
                    P00002.put("pru", data.getUserId());
                    P00002.put("type", data.userType);
                    P00002.put("pnickname", data.uname);
                    P00002.put("env", false);
                    P00002.put("icon", data.icon);
                    P00002.put("gender", data.gender);
                    P00002.put("isvip", PassportAccountInfo.isVip());
                    if(data.vip != null){
                        P00002.put("viplevel", data.vip.level);
                    }

                    params.put("P00001", data.authcookie);
                    params.put("P00002", P00002);
                    params.put("P00003", data.getUserId());
                }
            }
            params.put("type", PassportUtils.isPpsApp(getContext()) ? "pps" : "iqiyi");
            params.put("deviceId", PassportManager.getDeviceInfo().getDeviceId());
            params.put("qyID", PassportManager.getDeviceInfo().getQyId());
            params.put("dfp", PassportManager.getDeviceInfo().getDfp());
            params.put("version", PassportUtils.getVersionName(getContext()));
            params.put("deviceType", "GPhone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJsMethod("JSBRIDGE_INIT_PAGE", 1, null, params);
    }

    protected void syncUserCookie(JSONObject obj) {
        PassportLog.debug("JSSDKWebView", "updateUserAuthCookie");
        final Communication commu = ModuleManager.getInstance().getPassportModule();
        boolean isOnline = (Boolean) commu.getMessage(PassportExBean.obtain(100));
        // When the module's answer is false, the method returns without any reply to the page.
        if (!isOnline) {
            return;
        }
        String authcookie = null;
        if (obj != null) {
            authcookie = obj.optString("authcookie");
        }
        // An absent or empty authcookie is answered with result 0 and a message; otherwise the
        // cookie goes to the passport module and the account info is notified before success is
        // reported.
        if (StringUtils.isEmpty(authcookie)) {
            callJsMethod("JSBRIDGE_SYNC_USER", 0, "authcookie is null", null);
        } else {
            PassportExBean passportExBean = PassportExBean.obtain(304);
            passportExBean.authcookie = authcookie;
            commu.sendMessage(passportExBean);
            PassportAccountInfo.onAuthcookieUpdated();
            callJsMethod("JSBRIDGE_SYNC_USER", 1, null, null);
        }
    }

    /**
     * 主动调起js
     *
     * @param type   接口的类型
     * @param result 0 失败 1 成功
     * @param msg    错误提示消息
     * @param obj    返回给js的数据
     */
    public void callJsMethod(String type, int result, String msg, JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        JSONObject response = new JSONObject();
        try {

            // In org.json, putting a null msg or data removes the key, so a success with no data
            // carries only result.
            response.put("result", result);
            response.put("msg", msg);
            response.put("data", obj);

            jsonObject.put("type", type);
            jsonObject.put("response", response);
        } catch (JSONException e) {
            e.printStackTrace();
            PassportLog.debug("JSSDKWebView", "callJsMethod error");
            return;
        }
        // 作为js字符串字面量传入，避免内容中的引号破坏脚本
        String js = "javascript:window.iqiyi.invoke(" + JSONObject.quote(jsonObject.toString()) + ")";
        PassportLog.debug("JSSDKWebView", "callJsMethod : type = ", type);
        loadUrl(js);
    }


    public interface JsSdkCallback{
        void onClosePage(JSONObject obj);
        void onSetTitle(String title);
    }

}
