package com.velreren.qyreact.baseline.services;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Promise;

/**
 * Requests the React modules make through the app's bridge.
 */
public class RequestService extends SimpleService {

    public static void callApi(Activity activity, String api, Promise promise) {
        getBridge().callApi(activity, api, promise);
    }

    public static String createCardCommonParams(Context context, String extra) {
        return getBridge().createCardCommonParams(context, extra);
    }
}
