/*
 * Listener reporting a third-party step's start, success or failure.
 */
package com.iqiyi.passportsdk.thirdparty;

public interface ThirdPartyStateListener {
    void onSuccess();

    void onFailure();

    void onStart();
}
