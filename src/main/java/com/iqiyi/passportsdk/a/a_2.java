package com.iqiyi.passportsdk.a;

import android.content.Context;

/**
 * Host services the passport SDK uses for storage, logging and toasts (implemented by the app's
 * PassportLogger): a/b with a pref name read and write that file; a/b/c without one use the
 * default passport file; d logs; the Context calls show toasts.
 */
public interface a_2 {
    void a(String key, String value, String prefName);

    void a(String key, int value, String prefName);

    void a(String key, boolean value, String prefName);

    void a(String key, long value, String prefName);

    String b(String key, String defValue, String prefName);

    int b(String key, int defValue, String prefName);

    boolean b(String key, boolean defValue, String prefName);

    long b(String key, long defValue, String prefName);

    void a(String key, String value);

    void b(String key, String value);

    String c(String key, String defValue);

    void d(String tag, String message);

    void a(Context context, String message);

    void a(Context context, int messageId);

    void a(Context context, String name, int code);

    void a(Context context, String name, boolean force, org.velreren.basecore.f.a_2.c_2 callback);
}
