/*
 * Holds the single push callback that the IM service hands push payloads and connect events to.
 * The callback is either set directly or found by reflection. setPushCallback with no argument
 * tries two manager class names in turn and keeps the first callback obtained, storing null if
 * neither yields one.
 */
package com.iqiyi.hcim.service;

import android.content.Context;

import com.iqiyi.hcim.utils.Logger;

import java.lang.reflect.Method;

public enum PushManager {
    INSTANCE;

    public interface PushCallback {

        void onConnected(Context context);

        void onPushMessage(byte[] data);
    }

    private PushCallback mPushCallback;

    public PushCallback getPushCallback() {
        return mPushCallback;
    }

    public void setPushCallback(PushCallback pushCallback) {
        this.mPushCallback = pushCallback;
    }

    private Exception mInvokeException;

    /**
     * 获取依赖推送服务包中的callback
     * 1. 首先获取PushServiceManager
     * 2. 如果获取不到再获取ImPushServiceManager
     */
    public void setPushCallback() {
        PushCallback callback = loadPushManager("com.iqiyi.impushservice" + ".manager" + ".PushServiceManager");
        if (callback == null) {
            callback = loadPushManager("com.iqiyi.impushservice" + ".manager" + ".ImPushServiceManager");
        }

        // The warning shows the most recently recorded exception, which may come from the first
        // lookup if the second one returned null without failing.
        if (callback == null && mInvokeException != null) {
            Logger.warn("PushBinder setPushCallback: " + mInvokeException);
        }

        this.mPushCallback = callback;
    }

    /**
     * Calls a public static no-argument getPushCallBack on the named class. A missing class or
     * method, a failed call or a wrong return type is stored in mInvokeException and yields null.
     */
    private PushCallback loadPushManager(String managerName) {
        PushCallback callback = null;
        try {
            Method method = Class.forName(managerName).getMethod("getPushCallBack");
            callback = (PushCallback) method.invoke(null);
        } catch (Exception e) {
            mInvokeException = e;
        }
        return callback;
    }
}
