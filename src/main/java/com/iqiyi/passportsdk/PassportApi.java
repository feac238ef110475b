package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.api.request.JsonResponseParser;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.api2.ApiCallbackHandler;
import com.iqiyi.passportsdk.bean.CaptchaInitResult;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.parser.ServiceInitParser;
import com.iqiyi.passportsdk.parser.UserBindInfoParser;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.json.JSONObject;

/**
 * Account-security requests of the pages: verification mails, the verification center's up-SMS
 * (the user texts a code to the service number), and the account's bindings.
 */
public final class PassportApi {
    private PassportApi() {
    }

    /** Sends the verification mail for a password change again. */
    public static void resendEmail(String email, ResponseCallback<Void> callback) {
        PassportManager.getApi().sendVerifyEmail(2, PassportAccountInfo.getAuthCookie(), email)
                .send(new ApiCallbackHandler(callback));
    }

    /** Sends the mail that lets the user set a new password. */
    public static void requestModifyPwdEmail(String email, ResponseCallback<Void> callback) {
        PassportManager.getApi().sendVerifyEmail(1, PassportAccountInfo.getAuthCookie(), email)
                .send(new ApiCallbackHandler(callback));
    }

    /** Starts a verification-center session: its tokens, and what to text to which number. */
    public static void requestCaptchaInit(ResponseCallback<CaptchaInitResult> callback) {
        PassportManager.getApi().getCaptchaInitPage(System.currentTimeMillis(), "", PassportManager.getConfig().getDeviceId(),
                PassportManager.getConfig().getAgentType(), PassportManager.getConfig().getPtid(),
                PassportAccountInfo.getAuthCookie(), PassportUtils.getVersionName(PassportManager.getContext()))
                .setParser(new ServiceInitParser()).send(callback);
    }

    public static void requestInspectUpSmsInfo(ResponseCallback<CaptchaInitResult> callback) {
        requestCaptchaInit(callback);
    }

    public static void requestUpSmsInfo(int requestType, String phone, String areaCode, ResponseCallback<JSONObject> callback) {
        PassportManager.getApi().upBizInfo(String.valueOf(requestType), phone, areaCode, "1", PassportAccountInfo.getAuthCookie())
                .send(callback);
    }

    /** Whether the server got the user's up-SMS: the token it gives, or why not. */
    public static void checkUpSmsStatus(String requestType, String phone, String areaCode, String serviceId, String token,
                                        ResponseCallback<String> callback) {
        ((com.iqiyi.passportsdk.api.request.HttpRequestBuilder) PassportManager.getApi().upBizStatus(requestType, phone, areaCode, serviceId, token))
                .setParser(new JsonResponseParser<String>() {
                    @Override
                    public String parse(JSONObject json) {
                        JSONObject data = json == null ? null : json.optJSONObject("data");
                        return json != null && "A00000".equals(json.optString("code")) && data != null
                                ? data.optString("token") : null;
                    }
                }).send(callback);
    }

    public static void checkInspectUpSms(final String phone, final ActionCallback callback) {
        checkUpSmsStatus("26", phone, PassportAccountInfo.getAreaCode(), "1", PassportAccountInfo.getAuthCookie(),
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        if (token != null) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Object failure) {
                        callback.onNetworkError();
                    }
                });
    }

    public static void fetchUserBindInfo(ResponseCallback<UserBindInfo> callback) {
        PassportManager.getApi().getBindType(PassportAccountInfo.getAuthCookie())
                .setParser(new UserBindInfoParser()).send(callback);
    }
}
