package com.velreren.qyreact.baseline;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.velreren.qyreact.utils.PatchDownloadParam;
import com.velreren.qyreact.utils.PatchUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * What the React pages ask of the app: account, device and app facts, requests, pingbacks, sharing
 * and page actions. The app hands its implementation to SimpleService.init; the baseline services
 * answer through it.
 */
public abstract class AbsBaseLineBridge {

    public abstract boolean isLogin();

    public abstract String getUserId();

    public abstract String getAccountName();

    public abstract String getUserName();

    public abstract String getUserIcon();

    public abstract String getUserCookie();

    public abstract String getBalance();

    public abstract boolean isVip();

    public abstract String getQiyiId(Context context);

    public abstract boolean isTestServer();

    public abstract String getAppVersion(Context context);

    public abstract String getNetWorkType(Context context);

    public abstract String getProvider(Context context);

    public abstract String getChannel();

    public abstract String getAppType(Context context);

    public abstract String getDeviceId(Context context);

    public abstract String getEncryptedDeviceId(Context context);

    public abstract String getDeviceType();

    public abstract String getDFP();

    public abstract void callApi(Context context, String api, Promise promise);

    public abstract Map<String, String> getSecurityHeaderInfo(Context appContext);

    public abstract String createCardCommonParams(Context context, String extra);

    public abstract void track(String pageName, String action, String blockId, String param, String ext);

    public abstract void get(String url, JSONObject map, JSONObject headers, Promise promise);

    public abstract void post(String url, JSONObject map, JSONObject headers, Promise promise);

    public abstract void cancelRequest(String uuid, Promise promise);

    public abstract boolean handleEvent(Context context, String type, String event, String eventType, String blockId, String seat, boolean focusable);

    public abstract void openUrl(Context context, String url, Promise promise);

    public abstract void getCardV3ConfigData(Context context, Promise promise);

    public abstract void share(Context context, JSONObject options, Promise promise);

    public abstract void sendPageViewPingback(Context context, String pageName, boolean onNewIntent);

    public abstract void sendCardShowPingback(Context context, String pageName, String blockId, boolean onNewIntent);

    public abstract void advancedInit();

    public abstract void flushCupidPingback(Context context);

    public abstract PatchDownloadParam getPatchDownloadParam(Context context);

    /**
     * Opens the app's login for the given mode; an app that has one overrides this.
     */
    public void login(Activity activity, int mode) {
    }

    public void logout() {
    }

    public void makeToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches a base bundle when neither a downloaded nor a packaged one exists. This bridge has
     * no source for one, so it reports failure; an app that serves one overrides this.
     */
    public void prepareBaseBundle(PatchUtil.ReactPatchCallback<String> callback) {
        callback.onFail("no base bundle source");
    }
}
