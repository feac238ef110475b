package com.iqiyi.passportsdk.account;

public interface ActionCallback {

    void onSuccess();

    void onFailure(String errorCode, String errorMsg);

    void onNetworkError();
}
