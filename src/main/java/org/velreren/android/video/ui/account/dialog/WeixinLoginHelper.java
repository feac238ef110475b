package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.thirdparty.LoginActionListener;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyListeners;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyResultHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

/**
 * Third-party sign-in of the account pages. WeChat: the auth request goes to the WeChat app, whose
 * answer comes back to the app's WXEntryActivity. QQ goes through the QQ app when it is there;
 * one-tap phone login has no operator SDK here.
 */
public class WeixinLoginHelper implements ThirdPartyListeners.LoginEventListener {
    private static final String WX_DOWNLOAD_URL = "https://weixin.qq.com/";
    private final Object owner;
    private AccountBaseActivity activity;
    private Fragment fragment;
    private ThirdPartyListeners.AuthCallback authCallback;

    public WeixinLoginHelper() {
        this(null);
    }

    public WeixinLoginHelper(Object owner) {
        this.owner = owner;
        if (owner instanceof AccountBaseActivity) {
            activity = (AccountBaseActivity) owner;
        }
    }

    public void attachActivity(AccountBaseActivity host) {
        activity = host;
    }

    public void bindFragment(Fragment page) {
        fragment = page;
    }

    /** Sends the WeChat auth request; without WeChat installed the user is told so. */
    @Override
    public void launchAuthPage(Activity host) {
        IWXAPI api = WXAPIFactory.createWXAPI(host, PassportManager.getConfig().getWeixinAppId(), true);
        api.registerApp(PassportManager.getConfig().getWeixinAppId());
        if (!api.isWXAppInstalled()) {
            PassportManager.getToastHelper().showToast(host, R.string.psdk_sns_wechat_not_installed);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "passport_login";
        api.sendReq(req);
    }

    public void startWeixinLogin(AccountBaseActivity host) {
        launchAuthPage(host);
    }

    /** QQ sign-in: through the QQ app, as the app's QQ page starts it; without QQ the user is told so. */
    @Override
    public void startAuth(Context context) {
        if (!PassportManager.getConfig().isQqSdkLogin(context)) {
            PassportManager.getToastHelper().showToast(context, R.string.psdk_sns_qq_not_installed);
        } else {
            // the page that hears how it went: the one QQ was started from, or the view that owns this helper
            authCallback = context instanceof ThirdPartyListeners.AuthCallback ? (ThirdPartyListeners.AuthCallback) context
                    : owner instanceof ThirdPartyListeners.AuthCallback ? (ThirdPartyListeners.AuthCallback) owner : null;
            PassportManager.getClient().getThirdPartyLogin().bindPlatform(context, authCallback, this);
        }
    }

    public void startAuth() {
        startAuth(activity);
    }

    /** One-tap login with the phone's number: not offered here, so nothing starts. */
    @Override
    public void stopAuth(Context context) {
    }

    /**
     * The QQ app's answer (its openid, token and expiry) signs in by the passport's third-party
     * token login, as the Baidu way does; the page that started it hears how it went.
     */
    @Override
    public void onAuthResult(final int type, String refreshToken, String authCode, String appKey, String secret) {
        final ThirdPartyListeners.AuthCallback page = authCallback;
        ThirdPartyResultHandler.requestLogin(type, refreshToken, authCode, appKey, secret, "", new LoginActionListener() {
            @Override
            public void onStart() {
                page.onComplete();
            }

            @Override
            public void onSuccess() {
                page.onSuccess();
                // the callback's onFailure(login type) is the step after a third-party sign-in
                page.onFailure(type);
            }

            @Override
            public void onFailure() {
                page.onSuccess();
                page.onErrorCode(type);
            }

            @Override
            public void onAccountFrozen() {
                page.onStartDeviceVerify();
            }

            @Override
            public void onPhoneVerify() {
                page.onStartH5Verify();
            }

            @Override
            public void onTokenExpired() {
                page.onFinish();
            }

            @Override
            public void onMessage(String message) {
                page.onErrorMessage(message);
            }

            @Override
            public void onErrorWithCode(String code, String message) {
                page.onErrorDetail(code, message);
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void reset() {
        fragment = null;
    }

    /** Opens the WeChat download page so the user can install it. */
    public void launchRegPageInstallWx(Activity host) {
        host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WX_DOWNLOAD_URL)));
    }
}
