/*
 * Forwards tracking calls from JavaScript. track passes its five strings unchanged to
 * BaseLineService.track, while trackEnter and trackLeave only write a lifecycle debug log for the
 * given string.
 */
package com.velreren.qyreact.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.velreren.qyreact.baseline.services.BaseLineService;

import org.velreren.android.corejar.debug.DebugLog;

public class TrackingModule extends ReactContextBaseJavaModule {

    public TrackingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TrackingModule";
    }

    @ReactMethod
    public void track(String s1, String s2, String page, String event, String params) {
        BaseLineService.track(s1, s2, page, event, params);
    }



    @ReactMethod
    public void trackEnter(String s) {
        // Tagged "traceEnter" here and "traceLeave" in trackLeave, so enter and leave entries for
        // the same string can be paired in the log.
        DebugLog.logLifeCycle(s, "traceEnter");
    }

    @ReactMethod
    public void trackLeave(String s) {
        DebugLog.logLifeCycle(s, "traceLeave");
    }

}
