/*
 * Receives the bundle of a valid Weibo token after WbAuthActivity has saved it.
 */
package com.velreren.papaqi.login.weibo;

import android.os.Bundle;

public interface WbAuthCallback {

    public void onAuthorized(Bundle bundle);
}
