package com.iqiyi.passportsdk.thirdparty.customlogin;

/** The outcome of a third-party or custom login: onSuccess, or onErrorCode with the reason. */
public abstract class ThirdPartyResultListener {
    public void onSuccess() {
    }

    public abstract void onErrorCode(int code);
}
