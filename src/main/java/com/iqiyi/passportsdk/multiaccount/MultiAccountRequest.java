package com.iqiyi.passportsdk.multiaccount;

import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginResultHandler;

import org.json.JSONObject;

/**
 * The multi-account requests: the accounts of this user (getMultiAccount) and the switch to one
 * of them by its token (switchAccount), which signs that account in.
 */
public class MultiAccountRequest {

    public void loadAccounts(final ResponseCallback<MultiAccountResult> callback) {
        PassportManager.getApi().getMultiAccount(PassportAccountInfo.getAuthCookie(), PassportManager.getConfig().getEnvInfo())
                .send(new ResponseCallback<MultiAccountResult>() {
                    @Override
                    public void onResponse(Object response) {
                        callback.onSuccess(parse(response instanceof JSONObject ? (JSONObject) response : null));
                    }

                    @Override
                    public void onFailure(Object failure) {
                        callback.onFailure(failure);
                    }
                });
    }

    static MultiAccountResult parse(JSONObject json) {
        MultiAccountResult result = new MultiAccountResult();
        if (json == null) {
            return result;
        }
        result.code = json.optString("code");
        result.msg = json.optString("msg");
        result.success = "A00000".equals(result.code);
        JSONObject data = json.optJSONObject("data");
        org.json.JSONArray list = data == null ? null : data.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject one = list.optJSONObject(i);
            MultiAccountResult.AccountItem item = new MultiAccountResult.AccountItem();
            item.uid = one.optString("uid");
            item.name = one.optString("name");
            item.accountName = item.name;
            item.displayName = item.name;
            item.phone = one.optString("phone");
            item.phoneNumber = item.phone;
            item.authToken = one.optString("token");
            result.accounts.add(item);
        }
        result.hasAccounts = !result.accounts.isEmpty();
        result.isMultiAccount = result.hasAccounts;
        result.success = result.success && result.hasAccounts;
        return result;
    }

    /** Logs in the account the token stands for; its cookie comes back and the user is fetched. */
    public void switchAccount(String token, final ActionCallback callback) {
        PassportManager.getApi().switchAccount(PassportAccountInfo.getAuthCookie(), token, PassportManager.getConfig().getEnvInfo())
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        JSONObject data = json == null ? null : json.optJSONObject("data");
                        String cookie = data == null ? null : data.optString("authcookie");
                        if (json != null && "A00000".equals(json.optString("code")) && !TextUtils.isEmpty(cookie)) {
                            LoginResultHandler.getInstance().processLoginData(cookie);
                            callback.onSuccess();
                        } else {
                            callback.onFailure(json == null ? null : json.optString("code"), json == null ? null : json.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(Object failure) {
                        callback.onNetworkError();
                    }
                });
    }

    /**
     * Checks the SMS code sent for the chosen account; success hands on the token to switch with,
     * a refusal its message, and a network failure null.
     */
    public void verifySms(String token, String authCode, String areaCode, String phone,
                          final ResponseCallback<String> callback) {
        PassportManager.getApi().verifyAccountSms(token, authCode, areaCode, phone)
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        JSONObject data = json == null ? null : json.optJSONObject("data");
                        if (json != null && "A00000".equals(json.optString("code")) && data != null) {
                            callback.onSuccess(data.optString("token"));
                        } else {
                            callback.onFailed(json == null ? "" : json.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(Object failure) {
                        callback.onFailed(null);
                    }
                });
    }
}
