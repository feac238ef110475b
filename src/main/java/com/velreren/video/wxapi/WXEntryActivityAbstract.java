/*
 * Base entry activity that WeChat returns to after an auth or share request, or launches with its
 * own requests. Every intent, first or repeated, is passed to a freshly registered IWXAPI, which
 * calls back onReq for requests from WeChat or onResp for responses to this app. Auth responses
 * either broadcast the raw code (login type 2) or go through the subclass hooks and a server code
 * exchange; share responses and requests are forwarded and the activity closes. Subclasses supply
 * handleLoginResp for user feedback and getThirdpartyLoginCallback to receive the exchange result.
 */
package com.velreren.video.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.LoginActionListener;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;

public abstract class WXEntryActivityAbstract extends AccountBaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivityAbstract: ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent goes through the same path as intents delivered later to an
        // existing instance.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The app id comes from the passport SDK config and is used both to create the API object
        // and to register it before the intent is handled.
        String appId = PassportManager.getClient().getSdkConfig().getWeixinAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);
        try {
            // This reads the intent parameter, so each delivered intent is handled;
            // any handling failure, returned or thrown, closes the activity.
            boolean handleResult = api.handleIntent(intent, this);
            if (!handleResult) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

        switch (req.getType()) {
            // A message shown from WeChat is forwarded to the passport client; any other request
            // type opens the welcome activity by class name within this package.
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                Intent intent = new Intent();
                intent.setClassName(this.getPackageName(), "com.velreren.papaqi.ui.activity.WelcomeActivity");
                startActivity(intent);
                break;
        }
        // Every request closes this activity after dispatching.
        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        PassportManager.getClient().onShowWeixinMessage(wxMsg.messageExt);
    }

    @Override
    public void onResp(BaseResp resp) {

        // Only SENDAUTH responses count as login; every other response type is treated as a share
        // result.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            handleWeixinLoginResp(resp);
        } else {
            handleWeixinShareResp(resp);
        }
    }

    private void handleWeixinLoginResp(BaseResp resp) {
        if (resp != null) {
            // The cast relies on onResp calling this method only for SENDAUTH responses.
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
            PassportLog.log(TAG, "errCode = " + sendResp.errCode);
            PassportLog.log(TAG, "errStr = " + sendResp.errStr);
            PassportLog.log(TAG, "state = " + sendResp.state);
            PassportLog.log(TAG, "openId = " + sendResp.openId);
            PassportLog.log(TAG, "transaction = " + sendResp.transaction);
            PassportLog.log(TAG, "type = " + sendResp.getType());

            // With login type 2 the code is only broadcast and the subclass hooks are skipped.
            LoginManager.LoginInfo info = LoginManager.getInstance().getLoginInfo();
            // 此流程只需要获取code并广播出去
            if (info != null && info.loginType == 2) {
                Intent intent = new Intent("IPassportAction.BroadCast.GET_WX_CODE");
                intent.putExtra("code", sendResp.code);
                LocalBroadcastManager.getInstance(PassportManager.getContext()).sendBroadcast(intent);
                finish();
            } else {
                // The subclass sees every error code first; only ERR_OK goes on to the code
                // exchange, started after onStart so the loading state is up before the request
                // runs.
                handleLoginResp(sendResp.errCode);
                if(sendResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    getThirdpartyLoginCallback().onStart();
                    ThirdPartyLogin.loginWithCode(sendResp.code, getThirdpartyLoginCallback());
                }
            }
        }
    }

    private void handleWeixinShareResp(BaseResp resp) {
        if (resp != null) {
            // The raw error code is forwarded to the passport client, which decides how to report
            // the share result.
            PassportManager.getClient().onWeixinShareResult(resp.errCode);
            finish();
        }
    }

    /**
     * Called once per auth response outside the type-2 flow; on ERR_OK the activity must stay open
     * so the callback can still run.
     */
    protected abstract void handleLoginResp(int errCode);

    /**
     * Used without a null check on ERR_OK, so it must return a listener.
     */
    protected abstract LoginActionListener getThirdpartyLoginCallback();
}
