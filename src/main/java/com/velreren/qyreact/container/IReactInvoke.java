package com.velreren.qyreact.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.velreren.qyreact.base.QYReactHost;

/**
 * What a React container forwards to its delegate: the host lifecycle and the root view it shows.
 */
public interface IReactInvoke {
    Bundle getLaunchOptions();

    ReactRootView createRootView();

    QYReactHost getReactNativeHost();

    ReactInstanceManager getReactInstanceManager();

    Context getContext();

    void onCreate(Bundle savedInstanceState);

    void onActivityCreated(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    boolean onBackPressed();
}
