/*
 * Singleton that runs a third-party login with the current passport account. It checks for a
 * logged-in user, fetches an access token and phone through ThirdPartyLogin.requestJsonData, and
 * hands them to the third-party login configured in PassportManager. The latest
 * ThirdPartyResultListener is kept in a field. Response handlers and onActivityResult read that
 * field, not the method argument, so a newer call redirects pending results. Failures are reported
 * as integer codes through onErrorCode, and wrapCallback forwards them to a CommunicationCallback.
 */
package com.iqiyi.passportsdk.thirdparty.customlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.ModuleManager;

public class CustomLoginManager {
    /**
     * Created lazily under the class lock by getInstance; only one instance is ever created.
     */
    private static CustomLoginManager instance = null;
    private WeakReference<Context> contextRef;
    /**
     * Listener of the latest loginWithUserToken or loginWithBundle call. It stays null until one
     * of them passes its checks, and until then onActivityResult does nothing.
     */
    private ThirdPartyResultListener callback;

    public static synchronized CustomLoginManager getInstance() {
        if (instance == null) {
            instance = new CustomLoginManager();
        }
        return instance;
    }

    private CustomLoginManager() {
        // Runs once, on the first getInstance call, because the constructor is private and is only
        // called there.
        PassportManager.getConfig().getThirdPartyLogin().onStartLogin();
    }

    /**
     * For request code 2016, a cancel gives 103 and any other non-OK result gives 104; code 2015
     * uses 105 and 106 instead. RESULT_OK on either code re-registers the stored listener with the
     * third-party login, and other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (callback != null) {
            if (requestCode == 2016) {
                if (resultCode == Activity.RESULT_OK) {
                    PassportManager.getConfig().getThirdPartyLogin().setLoginListener(callback);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onErrorCode(103);
                } else {
                    callback.onErrorCode(104);
                }
            } else if (requestCode == 2015) {
                if (resultCode == Activity.RESULT_OK) {
                    PassportManager.getConfig().getThirdPartyLogin().setLoginListener(callback);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onErrorCode(105);
                } else {
                    callback.onErrorCode(106);
                }
            }
        }
    }

    public void login(String uid, final Context context, final ThirdPartyResultListener callback) {
        final UserInfo userInfo = (UserInfo) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(101));

        // An empty uid falls back to the current login response's userToken; if that is also
        // empty, the result is error 100.
        if (TextUtils.isEmpty(uid) && userInfo.getLoginResponse() != null) {
            uid = userInfo.getLoginResponse().userToken;
        }

        if (TextUtils.isEmpty(uid)) {
            callback.onErrorCode(100);
        } else {
            // uid is only used to fetch user info; on success the login continues from the stored
            // account with a null bundle.
            PassportManager.requestUserInfo(uid, new ActionCallback() {
                @Override
                public void onSuccess() {
                    loginWithUserToken(context, null, callback);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    // A failure and a network error both map to 100, the same code as a missing
                    // uid.
                    callback.onErrorCode(100);
                }

                @Override
                public void onNetworkError() {
                    callback.onErrorCode(100);
                }
            });
        }

    }

    public void loginWithUserToken(final Context context, final Bundle bundle, final ThirdPartyResultListener callback) {
        // check if has user token
        final UserInfo userInfo = (UserInfo) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(101));
        if (userInfo.getLoginResponse() != null && !TextUtils.isEmpty(userInfo.getLoginResponse().userToken)) {
            // Held weakly so a pending request does not keep the context alive; the third-party
            // login receives the reference itself.
            contextRef = new WeakReference<>(context);
            this.callback = callback;

            ThirdPartyLogin.requestJsonData(new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handleResponse(jsonObject);
                }

                public void handleResponse(JSONObject json) {
                    String token = json.optString("access_token");
                    // The user id is read again when the reply arrives, not captured before the
                    // request.
                    String uid = ((UserInfo) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(101))).getLoginResponse().getUserId();
                    String phone = json.optString("phone");

                    // optString turns a JSON null into the text "null", so that literal is cleared
                    // to an empty string; for example, {"access_token":null} gives token "". Empty
                    // values are still passed on.
                    token = "null".equals(token) ? "" : token;
                    phone = "null".equals(phone) ? "" : phone;

                    PassportManager.getConfig().getThirdPartyLogin().loginWithContext(token, uid, phone, bundle, contextRef, CustomLoginManager.this.callback);
                }

                @Override
                public void onFailure(Object object) {
                    // Reports to the stored field, so if a later call has replaced it, the newer
                    // listener gets 101.
                    CustomLoginManager.this.callback.onErrorCode(101);
                }
            });
        } else {
            callback.onErrorCode(100);
        }

    }

    public void loginWithBundle(final Bundle bundle, final ThirdPartyResultListener callback) {
        // Checks PassportManager.isLogin rather than the user token that loginWithUserToken
        // checks, and stores no context.
        if (!PassportManager.isLogin()) {
            PassportLog.log("bcustomLogin", "FailureState.QIYILOGIN");
            callback.onErrorCode(100);
            return;
        }

        this.callback = callback;
        PassportLog.log("bcustomLogin", "bundle:%s", String.valueOf(bundle));
        ThirdPartyLogin.requestJsonData(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleResponse(jsonObject);
            }

            public void handleResponse(JSONObject json) {
                PassportLog.log("bcustomLogin", "uid:%s", PassportAccountInfo.getUserId());
                PassportLog.log("bcustomLogin", "phone:%s", PassportAccountInfo.getUserPhone());
                // only the keys are logged, the values carry the access token
                PassportLog.log("bcustomLogin", "json:%s", String.valueOf(json.names()));

                String token = json.optString("access_token");
                String phone = json.optString("phone");

                // Unlike loginWithUserToken, this path treats an empty token or phone as a
                // failure: when PassportUtils.isEmpty holds for either, onFailure("null") reports
                // 101.
                if (PassportUtils.isEmpty(token) || PassportUtils.isEmpty(phone)) {
                    onFailure("null");
                } else {
                    PassportManager.getConfig().getThirdPartyLogin().loginByToken(token, phone, bundle, CustomLoginManager.this.callback);
                }
            }

            @Override
            public void onFailure(Object object) {
                PassportLog.log("bcustomLogin", "onFailed,o:%s", String.valueOf(object));
                CustomLoginManager.this.callback.onErrorCode(101);
            }
        });
    }

    public static ThirdPartyResultListener wrapCallback(final CommunicationCallback communicationCallback) {
        // Only onErrorCode is overridden; each code is logged and then forwarded to onFail.
        return new ThirdPartyResultListener() {
            @Override
            public void onErrorCode(int code) {
                PassportLog.log("bcustomLogin", "onFailure,state:%s", code);
                communicationCallback.onFail(code);
            }
        };
    }
}
