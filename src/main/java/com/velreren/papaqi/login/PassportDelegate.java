/*
 * Hosts the passport SDK inside the app. initPassport builds the SDK's init config from this
 * package's config, HTTP client, user-info provider, delegate, logger and pingback classes, starts
 * the SDK, then registers third-party login, a shared logout callback, extras and three modules.
 * As the SDK's host delegate, an instance answers callbacks for opening the terms page and online
 * service, sending pingbacks, fetching a fingerprint and reporting share results, and hands out
 * its permission and share handlers. Several callbacks do nothing.
 */
package com.velreren.papaqi.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.login.webview.OnLineServiceActivity;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.pingback.PingbackManager;
import org.velreren.android.corejar.pingback.PingbackNoBatch;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;

public class PassportDelegate implements com.iqiyi.passportsdk.a.HostDelegate {

    /**
     * One static instance, so every initPassport call registers the same logout handler object.
     */
    private static final LogoutHandler LOGOUT_HANDLER = new LogoutHandler();

    /**
     * Created per delegate; each initPassport builds a new delegate and therefore new handlers.
     */
    private final PassportPermissionHandler permissionHandler;
    private final PassportLoginHelper shareHandler;

    public PassportDelegate() {
        permissionHandler = new PassportPermissionHandler();
        shareHandler = new PassportLoginHelper();
    }

    public static void initPassport(Context context) {
        com.iqiyi.passportsdk.a.f.InitConfig builder = new com.iqiyi.passportsdk.a.f.InitConfig();
        builder.setClientConfig(new PassportConfig());
        builder.setHttpClient(new PassportHttpClient());
        builder.setUserInfoHolder(new PassportUserInfoProvider(context));
        builder.setDelegate(new PassportDelegate());
        builder.setLogger(new PassportLogger());
        builder.setPingback(new PassportPingback());
        // init receives everything wired above; the calls below act on the initialized manager,
        // reading its config and adding callbacks and modules.
        com.iqiyi.passportsdk.PassportManager.init(context, builder.build());
        com.iqiyi.passportsdk.PassportManager.getConfig().setThirdPartyLogin(new ThirdPartyLoginHandler());
        com.iqiyi.passportsdk.PassportManager.registerStateCallback(LOGOUT_HANDLER);
        com.iqiyi.passportsdk.PassportManager.setExtras(new PassportExtras());
        com.iqiyi.passportsdk.PassportManager.registerModule(com.iqiyi.passportsdk.mdevice.MdeviceModule.class);
        com.iqiyi.passportsdk.PassportManager.registerModule(com.iqiyi.passportsdk.interflow.a.InterflowModule.class);
        com.iqiyi.passportsdk.PassportManager.registerModule(org.velreren.android.video.ui.account.a.AccountUiModule.class);
    }

    @Override
    public void reinitPassport() {
        // Re-runs the full setup against the application context, including a fresh delegate and
        // another registration of LOGOUT_HANDLER.
        initPassport(org.velreren.context.ContextHolder.appContext);
    }

    @Override
    public void openProtocol() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.terms.example/common/chijing-termh5.html"));
            // Required because the activity is started from the application context rather than
            // from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            org.velreren.context.ContextHolder.appContext.startActivity(intent);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendPingback(String url) {
        // Each URL is sent as its own non-batched pingback.
        PingbackManager.getInstance().addPingback(new PingbackNoBatch(null, url));
    }

    @Override
    public void a(Context context, Handler callbackHandler) {
        // do nothing
    }

    @Override
    public com.iqiyi.passportsdk.a.HostDelegate.PermissionHandler getPermissionHandler() {
        return permissionHandler;
    }

    @Override public com.iqiyi.passportsdk.a.HostDelegate.ShareHandler getShareHandler() {
        return shareHandler;
    }

    @Override
    public void b(String qytitle) {
        // do nothing
    }

    @Override
    public void a(Bundle bundle) {

    }

    @Override
    public void openOnlineService(Activity activity) {
        // Unlike openProtocol, this starts from the caller's activity, so no new-task flag is set.
        activity.startActivity(new Intent(activity, OnLineServiceActivity.class));
    }

    @Override
    public void openFeedback(Activity activity) {

    }

    @Override
    public void fetchFingerprint() {
        // Request code 104 starts a fetch whose outcome is only logged through the callback; the
        // direct return value is discarded.
        FingerPrintExBean bean = new FingerPrintExBean(104);
        bean.context = com.iqiyi.passportsdk.PassportManager.getContext();
        bean.callback =  new org.velreren.video.module.fingerprint.exbean.ExBeanCallback() {
            @Override
            public void onSuccess(String message) {
                DebugLog.d("GphoneClient", "[FingerPrint] getFingerPrint success!");
            }

            @Override
            public void onFailure(String message) {
                DebugLog.w("GphoneClient", "[FingerPrint] getFingerPrint failed!");
            }
        };
        org.velreren.video.module.icommunication.ModuleManager.getInstance().getFingerprintModule().getMessage(bean);
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public void onWeixinShareResult(int shareStatus) {
        // The defaults cover every status other than 0 and -2, e.g. -1 leads to the failure
        // message and "failed".
        int stringId = R.string.sns_share_fail;
        String result = "failed";
        switch (shareStatus) {
            case 0:
                stringId = R.string.sns_share_success;
                result = "success";
                break;
            case -2:
                stringId = R.string.sns_share_cancel;
                result = "cancel";
                break;
            default:
                break;
        }

        // The toast, the result notification and the dispatch happen in this order for every
        // status.
        com.velreren.share.toast.ToastUtils.show(PPQApplication.getInstance().getString(stringId));
        com.velreren.share.model.ShareResultTransfer.getInstance().notifyResult(result);

        // The label sent with result code 5 depends on the current share params: the checked
        // channel maps to the friend label, any other channel to the circle label, and no params
        // to null.
        if (com.velreren.share.helper.ShareHelper.currentParams != null) {
            com.velreren.share.helper.ShareHelper.dispatchResult(5,
                    "wechat".equals(com.velreren.share.helper.ShareHelper.currentParams.getChannel()) ? "share_wechat_friend" : "share_wechat_circle");
        } else {
            com.velreren.share.helper.ShareHelper.dispatchResult(5, null);
        }
    }
}
