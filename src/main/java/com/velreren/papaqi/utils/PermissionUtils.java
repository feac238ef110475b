package com.velreren.papaqi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.velreren.papaqi.R;

import org.velreren.context.ContextHolder;

import java.util.List;

/** Runtime permission checks and requests, and the dialog shown when a needed one was refused. */
public class PermissionUtils {

    public interface PermissionCallback {
        /** The user left the denied dialog without granting these permissions. */
        void onPermissionsDenied(List<String> permissions);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(String... permissions) {
        return hasPermissions(ContextHolder.appContext, permissions);
    }

    public static boolean hasFragmentPermission(Fragment fragment, String permission) {
        return hasPermission(fragment.getActivity(), permission);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static String getDeniedTip(Context context) {
        return context.getString(R.string.ppq_permission_denied_tip);
    }

    public static String getDeniedMessage(Context context) {
        return context.getString(R.string.ppq_permission_denied_message);
    }

    /** Offers the app's system settings page; leaving the dialog otherwise reports the denial. */
    public static void showDeniedDialog(final Activity activity, String tip, final PermissionCallback callback,
                                        final List<String> permissions) {
        new AlertDialog.Builder(activity)
                .setMessage(tip)
                .setPositiveButton(R.string.ppq_permission_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.ppq_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onPermissionsDenied(permissions);
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }
}
