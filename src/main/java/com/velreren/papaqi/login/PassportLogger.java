/*
 * Provides the passport SDK's host services, mostly key-value storage: typed put and get calls
 * write to and read from a named preference file through PrefFileUtils, while putDefault and the
 * shared pair use other stores. The remaining methods route logging and toasts to app utilities or
 * do nothing. Every storage call fetches PassportManager.getContext() at call time, so it relies
 * on the SDK already holding a context.
 */
package com.velreren.papaqi.login;

import android.content.Context;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.SharedPrefsStore;
import org.velreren.basecore.utils.PrefFileUtils;

public class PassportLogger implements com.iqiyi.passportsdk.a.HostServices {
    @Override
    public void put(String key, String value, String prefName) {
        // prefName selects the preference file, so the same key in different files holds separate
        // values.
        PrefFileUtils.put(com.iqiyi.passportsdk.PassportManager.getContext(), key, value, prefName);
    }

    @Override
    public void put(String key, int value, String prefName) {
        PrefFileUtils.put(com.iqiyi.passportsdk.PassportManager.getContext(), key, value, prefName);
    }

    @Override
    public void put(String key, boolean value, String prefName) {
        PrefFileUtils.put(com.iqiyi.passportsdk.PassportManager.getContext(), key, value, prefName);
    }

    @Override
    public void put(String key, long value, String prefName) {
        PrefFileUtils.put(com.iqiyi.passportsdk.PassportManager.getContext(), key, value, prefName);
    }

    @Override
    public String get(String key, String defValue, String prefName) {
        return PrefFileUtils.get(com.iqiyi.passportsdk.PassportManager.getContext(), key, defValue, prefName);
    }

    @Override
    public int get(String key, int defValue, String prefName) {
        return PrefFileUtils.get(com.iqiyi.passportsdk.PassportManager.getContext(), key, defValue, prefName);
    }

    @Override
    public boolean get(String key, boolean defValue, String prefName) {
        return PrefFileUtils.get(com.iqiyi.passportsdk.PassportManager.getContext(), key, defValue, prefName);
    }

    @Override
    public long get(String key, long defValue, String prefName) {
        return PrefFileUtils.get(com.iqiyi.passportsdk.PassportManager.getContext(), key, defValue, prefName);
    }

    /**
     * Two-argument write that goes through PrefFileUtils.putDefault instead of PrefFileUtils.put.
     */
    @Override
    public void putDefault(String key, String value) {
        PrefFileUtils.putDefault(com.iqiyi.passportsdk.PassportManager.getContext(), key, value);
    }

    /**
     * Stores the value through the shared SharedPrefsStore, not a named preference file.
     */
    @Override
    public void putShared(String key, String value) {
        SharedPrefsStore sharedPrefs = SharedPrefsStore.of(com.iqiyi.passportsdk.PassportManager.getContext());
        sharedPrefs.putString(key, value);
    }

    @Override
    public String getShared(String key, String defValue) {
        // Pairs with putShared; both resolve the store from the passport context.
        SharedPrefsStore sharedPrefs = SharedPrefsStore.of(com.iqiyi.passportsdk.PassportManager.getContext());
        return sharedPrefs.getString(key, defValue);
    }

    @Override
    public void log(String tag, String info) {
        // Every message goes to DebugLog at debug level, whatever the tag.
        DebugLog.d(tag, info);
    }



    @Override
    public void showToast(Context context, String message) {
        // String and resource-id toasts both go to the basecore ToastUtils.
        org.velreren.basecore.widget.ToastUtils.showToast(context, message);
    }

    @Override
    public void showToast(Context context, int messageId) {
        org.velreren.basecore.widget.ToastUtils.showToast(context, messageId);
    }

    @Override
    public void a(Context context, String name, int code) {
    }

    @Override
    public void a(Context context, String name, boolean b, org.velreren.basecore.f.PermissionRequests.Callback
            callback) {
    }
}
