/*
 * Activity delegate that uses the shared host from QYReactHost.get() and passes the init props
 * stored in QYReactEnv as launch options, so activities share the environment's host and props.
 */
package com.velreren.qyreact.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.velreren.qyreact.core.QYReactEnv;

public class QYReactActivityDelegate extends ReactActivityDelegate {

    public QYReactActivityDelegate(Activity activity, String mainComponentName) {
        super(activity, mainComponentName);
    }

    public QYReactActivityDelegate(FragmentActivity fragmentActivity, String mainComponentName) {
        super(fragmentActivity, mainComponentName);
    }

    @Override
    protected ReactNativeHost getReactNativeHost() {
        return QYReactHost.get();
    }

    @Override
    protected Bundle getLaunchOptions() {
        return QYReactEnv.getInitProps();
    }
}
