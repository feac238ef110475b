package com.iqiyi.passportsdk.a;

import android.content.Context;

/**
 * Host services the passport SDK uses for storage, logging and toasts (implemented by the app's
 * PassportLogger): put/get with a pref name write and read that file; putDefault writes the
 * default file, putShared/getShared the shared store; log logs; showToast shows toasts.
 */
public interface HostServices {
    void put(String key, String value, String prefName);

    void put(String key, int value, String prefName);

    void put(String key, boolean value, String prefName);

    void put(String key, long value, String prefName);

    String get(String key, String defValue, String prefName);

    int get(String key, int defValue, String prefName);

    boolean get(String key, boolean defValue, String prefName);

    long get(String key, long defValue, String prefName);

    void putDefault(String key, String value);

    void putShared(String key, String value);

    String getShared(String key, String defValue);

    void log(String tag, String message);

    void showToast(Context context, String message);

    void showToast(Context context, int messageId);

    void a(Context context, String name, int code);

    void a(Context context, String name, boolean force, org.velreren.basecore.f.PermissionRequests.Callback callback);
}
