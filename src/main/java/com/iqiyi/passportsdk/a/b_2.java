package com.iqiyi.passportsdk.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Host hooks of the passport SDK (implemented by the app's PassportDelegate): a() re-initialises
 * passport, e() opens the terms page, a(String) sends a pingback (its url), a(Context, Handler) asks for
 * the fingerprint check, f() and g() hand out the permission and share handlers, b(String) sets a
 * title, a(Bundle) receives page extras, a(Activity) opens the online service, b(Activity) the
 * feedback page, d() fetches the device fingerprint, c() tells whether the host is in night mode,
 * b() whether the host allows the passport pages, and a(int) reports a WeChat share result.
 */
public interface b_2 {
    void a();

    void e();

    void a(String tag);

    void a(Context context, Handler callbackHandler);

    a_2 f();

    b_3 g();

    void b(String title);

    void a(Bundle bundle);

    void a(Activity activity);

    void b(Activity activity);

    void d();

    boolean c();

    boolean b();

    void a(int shareStatus);

    /**
     * Permission results of the passport pages: a(Intent, String) a permission request came back,
     * a/b(Context, granted, neverAskAgain) camera, c/d storage; a/b(Context) and a() and
     * a(Activity) open the settings.
     */
    interface a_2 {
        void a(Intent intent, String permission);

        void a(Context context, boolean granted, boolean neverAskAgain);

        void b(Context context, boolean granted, boolean neverAskAgain);

        void a(Context context);

        void c(Context context, boolean granted, boolean neverAskAgain);

        void d(Context context, boolean granted, boolean neverAskAgain);

        void b(Context context);

        void a();

        void a(Activity activity);
    }

    /** Share handler of the host (the WeChat share result goes back to it). */
    interface b_3 {
    }
}
