package com.iqiyi.passportsdk.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Host hooks of the passport SDK (implemented by the app's PassportDelegate); besides the named
 * ones, a(Context, Handler) asks for the fingerprint check, b(String) sets a title, a(Bundle)
 * receives page extras, c() tells whether the host is in night mode, and b() whether the host
 * allows the passport pages.
 */
public interface HostDelegate {
    void reinitPassport();

    void openProtocol();

    void sendPingback(String url);

    void a(Context context, Handler callbackHandler);

    PermissionHandler getPermissionHandler();

    ShareHandler getShareHandler();

    void b(String title);

    void a(Bundle bundle);

    void openOnlineService(Activity activity);

    void openFeedback(Activity activity);

    void fetchFingerprint();

    boolean c();

    boolean b();

    void onWeixinShareResult(int shareStatus);

    /**
     * Permission results of the passport pages: a(Intent, String) a permission request came back,
     * camera and storage results; a/b(Context) and a() and a(Activity) open the settings.
     */
    interface PermissionHandler {
        void a(Intent intent, String permission);

        void onCameraPermissionResult(Context context, boolean granted, boolean neverAskAgain);

        void onCameraPermissionDenied(Context context, boolean granted, boolean neverAskAgain);

        void a(Context context);

        void onStoragePermissionResult(Context context, boolean granted, boolean neverAskAgain);

        void onStoragePermissionDenied(Context context, boolean granted, boolean neverAskAgain);

        void b(Context context);

        void a();

        void a(Activity activity);
    }

    /** Share handler of the host (the WeChat share result goes back to it). */
    interface ShareHandler {
    }
}
