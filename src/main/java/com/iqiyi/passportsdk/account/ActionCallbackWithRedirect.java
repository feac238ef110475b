/*
 * Adds onRedirect to ActionCallback for flows that lead to further verification.
 */
package com.iqiyi.passportsdk.account;

public interface ActionCallbackWithRedirect extends ActionCallback {
    void onRedirect();
}
