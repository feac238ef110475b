package com.velreren.papaqi.ui.activity;

import android.Manifest;

import com.velreren.papaqi.utils.PermissionUtils;

/** A page that writes to storage: it asks for the storage permission when it is missing. */
public class PPQPermissionBaseActivity extends PPQBaseActivity {

    public static final int REQUEST_STORAGE_PERMISSION = 3;

    public void ensureStoragePermission() {
        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
