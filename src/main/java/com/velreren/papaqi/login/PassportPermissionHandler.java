/*
 * Answers the passport SDK's permission callbacks: most do nothing, and the two denial callbacks
 * show a hint toast for camera or storage. Each toast appears only when permission was refused and
 * the user has not chosen never to be asked again.
 */
package com.velreren.papaqi.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PassportPermissionHandler implements com.iqiyi.passportsdk.a.HostDelegate.PermissionHandler {

    @Override
    public void a(Intent intent, String permission) {
        // do nothing
    }

    @Override
    public void onCameraPermissionResult(Context context, boolean granted, boolean neverAskAgain) {
        // do nothing
    }

    @Override
    public void onCameraPermissionDenied(Context context, boolean granted, boolean neverAskAgain) {
        // E.g. granted=false and neverAskAgain=false shows the toast; neverAskAgain=true or
        // granted=true shows nothing.
        if (!granted && !neverAskAgain) {
            // The text says the camera permission is off, the feature cannot be used yet, and to
            // enable it in settings.
            org.velreren.basecore.widget.ToastUtils.showToast(context, "因相机权限未开启，该功能尚无法使用，去设置中开启。");
        }
    }

    @Override
    public void a(Context context) {
        // do nothing
    }

    @Override
    public void onStoragePermissionResult(Context context, boolean granted, boolean neverAskAgain) {
        // do nothing
    }

    @Override
    public void onStoragePermissionDenied(Context context, boolean granted, boolean neverAskAgain) {
        if (!granted && !neverAskAgain) {
            // Same rule as the camera case, with a message about the storage permission.
            org.velreren.basecore.widget.ToastUtils.showToast(context, "因查看存储空间权限未开启，无法扫描您的存储空间来获取信息，去设置中开启。");
        }
    }

    @Override
    public void b(Context context) {
        // do nothing
    }

    @Override
    public void a() {
        // do nothing
    }

    @Override
    public void a(Activity activity) {
        // do nothing
    }
}
