/*
 * Exposes a React Native module named QYRouter whose route method passes a route string from
 * JavaScript to the current activity when it is a QYBaseReactActivity. Otherwise it passes the
 * string to each ReactFragment held by a FragmentActivity's support fragment manager. When the
 * string is empty, there is no current activity, or no handler is found, it logs the reason and
 * passes it as the first argument of fail, with null as the second.
 */
package com.velreren.qyreact.modules;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.velreren.qyreact.QYBaseReactActivity;
import com.velreren.qyreact.base.ReactFragment;

import java.util.List;

/**
 * Router跳页NativeModule
 */
public class QYRouter extends ReactContextBaseJavaModule {

    private static final String TAG = "QYRouter";

    public QYRouter(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module by this value, so changing TAG renames the module on the
        // JavaScript side.
        return TAG;
    }

    @ReactMethod
    public void route(String routeParam, Callback success, Callback fail) {
        // Checks run in order: empty string, then missing activity, then dispatch; fail is invoked
        // only when it is non-null.
        if (!TextUtils.isEmpty(routeParam)) {
            if (getCurrentActivity() != null) {
                if (getCurrentActivity() instanceof QYBaseReactActivity) {
                    // 当前是QYBaseReactActivity，处理逻辑内置
                    ((QYBaseReactActivity) getCurrentActivity()).route(routeParam, success, fail);
                } else if (!hasReactFragment(routeParam, success, fail)) {
                    // Reached only when the activity is neither a QYBaseReactActivity nor hosts a
                    // ReactFragment.
                    Log.e(TAG, "activity type is wrong");
                    if(null != fail) {
                        fail.invoke("activity type is wrong", null);
                    }
                }
            } else {
                Log.e(TAG, "activity is null");
                if(null != fail) {
                    fail.invoke("activity is null", null);
                }
            }
        } else {
            Log.e(TAG, "routeParam is empty");
            if(null != fail) {
                fail.invoke("routeParam is empty", null);
            }
        }
    }

    /**
     * 当前Activity中是否有ReactFragment，如果有就直接处理
     */
    private boolean hasReactFragment(String routeParam, Callback success, Callback fail) {
        boolean isFragment = false;
        // Only the top-level support fragments of a FragmentActivity are searched; any other
        // activity type yields false.
        if (getCurrentActivity() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) getCurrentActivity();
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                // There is no break, so every ReactFragment in the list receives the route with
                // the same success and fail callbacks.
                for (Fragment fragment : fragments) {
                    if (fragment instanceof ReactFragment) {
                        ((ReactFragment) fragment).route(routeParam, success, fail);
                        isFragment = true;
                    }
                }
            }
        }
        return isFragment;
    }
}
