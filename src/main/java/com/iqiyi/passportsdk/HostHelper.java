package com.iqiyi.passportsdk;

import android.content.Context;
import android.support.v4.util.Pair;
import android.widget.Toast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The passport SDK's view of the host: the client values, storage and toasts the host handed in
 * at start (PassportDelegate.initPassport). The pages reach it through many PassportManager
 * accessors (getConfig, getClientConfig, getToastHelper, getUiHelper, ...), all this one object.
 */
public class HostHelper {
    static final HostHelper INSTANCE = new HostHelper();
    /** Whether the delegate was asked for a fingerprint since the SDK's start (PassportManager.init). */
    final AtomicBoolean dfpAsked = new AtomicBoolean();

    private static com.iqiyi.passportsdk.a.ClientValues values() {
        return PassportManager.getClientValues();
    }

    private static String value(String v) {
        return v == null ? "" : v;
    }

    // ---- client values ----

    public String getAgentType() {
        return values() == null ? "" : value(values().getAgentType());
    }

    public String getPtid() {
        return values() == null ? "" : value(values().getPtid());
    }

    public String getPlatformCode() {
        return getPtid();
    }

    public String getDeviceId() {
        return values() == null ? "" : value(values().getDeviceId());
    }

    public String getQyId() {
        return getDeviceId();
    }

    /**
     * With no fingerprint yet the delegate is asked once (after each start) to fetch one, which
     * later requests carry: that fetch is the one in flight (the delegate tells nobody when it ends).
     */
    public String getDfp() {
        String dfp = values() == null ? "" : value(values().getDfp());
        if (dfp.isEmpty() && PassportManager.getDelegate() != null && !dfpAsked.getAndSet(true)) {
            PassportManager.getDelegate().fetchFingerprint();
        }
        return dfp;
    }

    public String getEnvInfo() {
        return values() == null ? "" : value(values().getEnvInfo());
    }

    public String getLang() {
        return values() == null ? "" : value(values().getLang());
    }

    public String getAppLm() {
        return values() == null ? "" : value(values().getAppLm());
    }

    public boolean isTaiwanMode() {
        return "tw".equals(getAppLm());
    }

    public boolean isMainland() {
        return !isTaiwanMode();
    }

    public String getQyidV2() {
        return values() == null ? "" : value(values().getQyidV2());
    }

    public String getQyidV() {
        return getQyidV2();
    }

    public String getMacId() {
        return values() == null ? "" : value(values().getMacAddress());
    }

    public String getUdid() {
        return values() == null ? "" : value(values().getImei());
    }

    public String getUniqueId() {
        return values() == null ? "" : value(values().getOpenUdid());
    }

    public Pair<String, String> getLocation() {
        Pair<String, String> location = values() == null ? null : values().getLocation();
        return location == null ? new Pair<>("", "") : location;
    }

    public Map<String, String> getDefaultParams() {
        Map<String, String> params = values() == null ? null : values().getDefaultParams();
        return params == null ? Collections.<String, String>emptyMap() : params;
    }

    public String getDeviceName() {
        return com.iqiyi.passportsdk.utils.PassportUtils.getDeviceName();
    }

    public String getDeviceType() {
        return com.iqiyi.passportsdk.utils.PassportUtils.getDeviceType();
    }

    public boolean isLoggedIn() {
        return PassportManager.isLoggedIn();
    }

    // ---- toasts ----

    public void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        if (PassportManager.getLogger() != null) {
            PassportManager.getLogger().showToast(context, message);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(Context context, int messageId) {
        if (context != null) {
            showToast(context, context.getString(messageId));
        }
    }

    // ---- page colours: empty keeps each page's own colour ----

    public String getPrimaryTextColor() {
        return "";
    }

    public String getSecondaryTextColor() {
        return "";
    }

    public String getTertiaryTextColor() {
        return "";
    }

    public String getGreenTextColor() {
        return "";
    }

    public String getWhiteTextColor() {
        return "";
    }

    public String getLightGreenTextColor() {
        return "";
    }

    public String getRedTextColor() {
        return "";
    }

    public String getTitleTextColor() {
        return "";
    }

    public String getLightGrayColor() {
        return "";
    }

    public String getDividerColor() {
        return "";
    }

    public String getPaleGrayColor() {
        return "";
    }

    public String getLightBackgroundColor() {
        return "";
    }

    public String getDarkBackgroundColor() {
        return "";
    }

    // ---- preferences in named files (through the host's storage) ----

    public void putBoolean(String key, boolean value, String prefName) {
        if (PassportManager.getLogger() != null) {
            PassportManager.getLogger().put(key, value, prefName);
        }
    }

    public boolean getBoolean(String key, boolean defValue, String prefName) {
        return PassportManager.getLogger() == null ? defValue : PassportManager.getLogger().get(key, defValue, prefName);
    }

    public void putString(String key, String value, String prefName) {
        if (PassportManager.getLogger() != null) {
            PassportManager.getLogger().put(key, value, prefName);
        }
    }

    public String getString(String key, String defValue, String prefName) {
        return PassportManager.getLogger() == null ? defValue : PassportManager.getLogger().get(key, defValue, prefName);
    }

    // ---- sign-in ways the app offers: phone (SMS, password), WeChat, QQ, Weibo ----

    private static boolean installed(Context context, String packageName) {
        try {
            return context != null && context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public HostHelper getSnsConfig() {
        return this;
    }

    public HostHelper getSdkConfig() {
        return this;
    }

    public HostHelper getSdkChecker() {
        return this;
    }

    public HostHelper getLoginConfig() {
        return this;
    }

    public HostHelper getThirdLoginApi() {
        return this;
    }

    public HostHelper getThirdPartyAuth() {
        return this;
    }

    private com.iqiyi.passportsdk.api.PassportActivityHelper.LoginHelper thirdPartyLogin;

    /** The host's third-party login (PassportDelegate.initPassport hands it in). */
    public com.iqiyi.passportsdk.api.PassportActivityHelper.LoginHelper getThirdPartyLogin() {
        return thirdPartyLogin;
    }

    public void setThirdPartyLogin(com.iqiyi.passportsdk.api.PassportActivityHelper.LoginHelper login) {
        thirdPartyLogin = login;
    }

    public HostHelper getBaiduConfig() {
        return this;
    }

    /** Sets up the Baidu sign-in SDK before its pages open; its stand-in needs no settings. */
    public void init() {
    }

    /**
     * Reads the signed-in user's bound accounts into UserInfo.bindMap (keyed by bind type);
     * the handler hears -1 when they are read, 0 else.
     */
    public void queryBindState(Context context, final android.os.Handler handler) {
        PassportManager.getApi().getUserInfoFields(PassportAccountInfo.getAuthCookie(), "bind_info")
                .send(new com.iqiyi.passportsdk.api.request.ResponseCallback<org.json.JSONObject>() {
                    @Override
                    public void onSuccess(org.json.JSONObject json) {
                        org.json.JSONObject data = json == null ? null : json.optJSONObject("data");
                        if (data == null || !"A00000".equals(json.optString("code"))) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        Map<String, String> bindMap = new java.util.HashMap<>();
                        org.json.JSONObject bindInfo = data.optJSONObject("bind_info");
                        java.util.Iterator<String> types = bindInfo == null ? Collections.<String>emptyIterator() : bindInfo.keys();
                        while (types.hasNext()) {
                            String type = types.next();
                            bindMap.put(type, bindInfo.optString(type));
                        }
                        PassportManager.getCurrentUser().bindMap = bindMap;
                        handler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onFailure(Object failure) {
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    public String getWeixinAppId() {
        return org.velreren.context.product.ProductConfig.wxAppId;
    }

    public String getWxAppId() {
        return getWeixinAppId();
    }

    public boolean isWeixinEnabled() {
        return true;
    }

    public boolean isQqEnabled() {
        return true;
    }

    public boolean isQqLoginEnabled() {
        return true;
    }

    public boolean isQqLoginEnabled(Context context) {
        return true;
    }

    /** QQ sign-in for importing the profile: the callback gets a Bundle (nickname, figureurl_qq_2), or null. */
    public void loginByQq(com.iqiyi.passportsdk.api.request.ResponseCallback<android.os.Bundle> callback) {
        getThirdPartyLogin().requestWithCallback(callback);
    }

    public boolean isWeiboEnabled() {
        return true;
    }

    public boolean isMobileLoginEnabled() {
        return true;
    }

    /** Login through the QQ app needs QQ installed; else QQ's web page is used. */
    public boolean isQqSdkLogin(Context context) {
        return installed(context, "com.tencent.mobileqq");
    }

    public boolean isQqInstalled(Context context) {
        return installed(context, "com.tencent.mobileqq");
    }

    public boolean isQQSdkAvailable(Context context) {
        return installed(context, "com.tencent.mobileqq");
    }

    public boolean isWeiboSdkLogin(Context context) {
        return installed(context, "com.sina.weibo");
    }

    /** One-tap login with the SIM's number needs the operator SDK, which this app does not have. */
    public boolean isMobileSdkAvailable(Context context) {
        return false;
    }

    public boolean isMobileLoginAvailable(Context context) {
        return false;
    }

    public boolean isOnceLoginEnabled() {
        return false;
    }

    public boolean isOnceLoginAvailable(Context context) {
        return false;
    }

    public boolean isBaiduEnabled() {
        return true;
    }

    public boolean isFacebookEnabled(Context context) {
        return false;
    }

    /** Xiaomi sign-in is offered on Xiaomi phones. */
    public boolean isXiaomiEnabled() {
        return com.iqiyi.passportsdk.utils.PassportUtils.isXiaomiSupported();
    }

    public boolean isMailLoginEnabled() {
        return false;
    }

    public boolean isQrLoginEnabled() {
        return false;
    }

    public boolean isEmailEntryEnabled() {
        return false;
    }

    public boolean isEmailSupported() {
        return false;
    }

    public void resetFacebook() {
    }

    public boolean isOverseasMode() {
        return false;
    }

    public boolean isTaiwanRegion() {
        return isTaiwanMode();
    }

    // ---- what the account pages may do ----

    public HostHelper getEditConfig() {
        return this;
    }

    public boolean isAvatarEditable() {
        return true;
    }

    public boolean isNicknameEditable() {
        return true;
    }

    public boolean isGenderEditable() {
        return true;
    }

    public boolean isBirthdayEditable() {
        return true;
    }

    public boolean isSignEditable() {
        return true;
    }

    public boolean canEditPersonalInfo() {
        return true;
    }

    public boolean isHelpEnabled() {
        return true;
    }

    public boolean isForgetPwdEnabled() {
        return true;
    }

    public android.graphics.drawable.Drawable getLogoDrawable() {
        Context context = PassportManager.getContext();
        return context == null ? null : context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /** Whether the phone must be verified on these pages (account-protect switch of the server). */
    public boolean isCheckEnabled() {
        return com.iqiyi.passportsdk.mdevice.MdeviceSwitches.isAccountProtectOpen();
    }

    public boolean isCheckSkipped() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isSkipAllowed() {
        return true;
    }

    // ---- host pages and hooks (PassportDelegate) ----

    /** A new registration during a festival: the session is read again (VIP state of the gift). */
    public void refreshSession(android.app.Activity activity) {
        PassportManager.refreshUserInfo(PassportAccountInfo.getAuthCookie(), null);
    }

    /** The primary-device help of the phone number page. */
    public void open(android.app.Activity activity) {
        openHelp(activity);
    }

    public void openHelp(android.app.Activity activity) {
        if (PassportManager.getDelegate() != null) {
            PassportManager.getDelegate().openOnlineService(activity);
        }
    }

    public void openHelpCenter(android.app.Activity activity) {
        openHelp(activity);
    }

    public void openOnlineService(android.app.Activity activity) {
        openHelp(activity);
    }

    public void openFeedback(android.app.Activity activity) {
        if (PassportManager.getDelegate() != null) {
            PassportManager.getDelegate().openFeedback(activity);
        }
    }

    /** The bind-phone protocol line shows when the host can open the protocol page. */
    public boolean isBindProtocolEnabled() {
        return PassportManager.getDelegate() != null;
    }

    /** An account that signed out here is remembered (its account name is kept). */
    public boolean hasLocalAccount() {
        return !android.text.TextUtils.isEmpty(PassportManager.getCurrentUser().getUserAccount());
    }

    public void openProtocol() {
        if (PassportManager.getDelegate() != null) {
            PassportManager.getDelegate().openProtocol();
        }
    }

    public void onWeixinShareResult(int errCode) {
        if (PassportManager.getDelegate() != null) {
            PassportManager.getDelegate().onWeixinShareResult(errCode);
        }
    }

    public void onShowWeixinMessage(String messageExt) {
        if (PassportManager.getDelegate() != null) {
            PassportManager.getDelegate().b(messageExt);
        }
    }

    public void onAccountPageCreate() {
        com.iqiyi.passportsdk.utils.PassportLog.log("HostHelper", "account page created");
    }

    // ---- more toasts ----

    public void showMessage(Context context, int messageId) {
        showToast(context, messageId);
    }

    public void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public void showToastMessage(Context context, String message) {
        showToast(context, message);
    }

    public void showToastRes(Context context, int messageId) {
        showToast(context, messageId);
    }

    public void toast(Context context, String message) {
        showToast(context, message);
    }

    public void toast(Context context, int messageId) {
        showToast(context, messageId);
    }

    public void showToastAtOffset(Context context, String message, int offset) {
        showToast(context, message);
    }

    public void removePreference(String key, String prefName) {
        Context context = PassportManager.getContext();
        if (context != null) {
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().remove(key).apply();
        }
    }

    /** Loads a picture by url; the listener hears the bitmap or the error. */
    public void loadImage(Context context, String url, boolean cacheOnDisk, org.velreren.basecore.imageloader.AbstractImageLoader.ImageListener listener) {
        org.velreren.basecore.imageloader.ImageFetcher.fetch(context, url, cacheOnDisk, listener);
    }

    // ---- the session and the account-security switches of the server ----

    public HostHelper getSessionInfo() {
        return this;
    }

    public HostHelper getFlags() {
        return this;
    }

    /** The session token: the signed-in user's authcookie. */
    public String getToken() {
        return PassportAccountInfo.getAuthCookie();
    }

    public String getUnionApp() {
        return values() == null ? "" : value(values().getUnionApp());
    }

    public boolean isPassportLoggedIn() {
        return PassportManager.isLoggedIn();
    }

    public boolean isEditPhoneOpen() {
        return com.iqiyi.passportsdk.mdevice.MdeviceSwitches.isEditPhoneOpen();
    }

    public boolean isMasterDeviceOpen() {
        return com.iqiyi.passportsdk.mdevice.MdeviceSwitches.isMasterDeviceOpen();
    }

    public boolean isAccountProtectOpen() {
        return com.iqiyi.passportsdk.mdevice.MdeviceSwitches.isAccountProtectOpen();
    }

    public boolean isAppealSysOpen() {
        return com.iqiyi.passportsdk.mdevice.MdeviceSwitches.isAppealSysOpen();
    }

    public boolean isSmsLoginDefault() {
        return false;
    }

    // ---- multi-account check, statistics of the pages ----

    public HostHelper getAccountHelper() {
        return this;
    }

    public HostHelper getStatistics() {
        return this;
    }

    public HostHelper getSourceTracker() {
        return this;
    }

    public boolean isMultiAccountEnabled() {
        return true;
    }

    public boolean isMultiAccountChecked() {
        return false;
    }

    public void refresh() {
    }

    public void trackLoginSuccess() {
        com.iqiyi.passportsdk.utils.PassportStatistics.sendClick("login_success");
    }

    /** Where the page was opened from: the "rpage" of its intent, sent as a page pingback. */
    public void trackIntent(android.content.Intent intent, String page) {
        com.iqiyi.passportsdk.utils.PassportStatistics.sendPage(page + (intent == null || intent.getStringExtra("rpage") == null
                ? "" : "/" + intent.getStringExtra("rpage")));
    }

    public void trackSource(android.content.Intent intent, String page) {
        trackIntent(intent, page);
    }

    // ---- permission results go to the host's permission handler ----

    public HostHelper getClientCallback() {
        return this;
    }

    public HostHelper getPermissionCallback() {
        return this;
    }

    private static com.iqiyi.passportsdk.a.HostDelegate.PermissionHandler permissions() {
        return PassportManager.getDelegate() == null ? null : PassportManager.getDelegate().getPermissionHandler();
    }

    public void onCameraPermissionResult(Context context, boolean granted, boolean neverAskAgain) {
        if (permissions() != null) {
            permissions().onCameraPermissionResult(context, granted, neverAskAgain);
        }
    }

    public void onCameraPermissionDenied(Context context, boolean granted, boolean neverAskAgain) {
        if (permissions() != null) {
            permissions().onCameraPermissionDenied(context, granted, neverAskAgain);
        }
    }

    public void onStoragePermissionResult(Context context, boolean granted, boolean neverAskAgain) {
        if (permissions() != null) {
            permissions().onStoragePermissionResult(context, granted, neverAskAgain);
        }
    }

    public void onStoragePermissionDenied(Context context, boolean granted, boolean neverAskAgain) {
        if (permissions() != null) {
            permissions().onStoragePermissionDenied(context, granted, neverAskAgain);
        }
    }

    // ---- page events and host actions ----

    public HostHelper getEventHandler() {
        return this;
    }

    private final java.util.List<Object> eventReceivers = new java.util.ArrayList<>();

    public void register(Object receiver) {
        if (!eventReceivers.contains(receiver)) {
            eventReceivers.add(receiver);
        }
    }

    public void unregister(Object receiver) {
        eventReceivers.remove(receiver);
    }

    /** A host action: "webview" opens its "url" in the passport web page. */
    public void startAction(android.os.Bundle action) {
        Context context = PassportManager.getContext();
        if (context == null || action == null || !"webview".equals(action.getString("action"))) {
            return;
        }
        android.content.Intent intent = new android.content.Intent()
                .setClassName(context, "org.velreren.android.video.ui.account.inspection.PWebViewActivity")
                .putExtra("H5URL", action.getString("url")).putExtra("H5TITLE", action.getString("title"))
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
