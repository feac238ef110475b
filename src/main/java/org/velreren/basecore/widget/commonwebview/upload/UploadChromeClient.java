package org.velreren.basecore.widget.commonwebview.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

/**
 * Lets a web page's file input pick a file: it opens the system picker and hands the chosen file
 * back to the page (onActivityResult); files the page gets are kept under uploadDir.
 */
public class UploadChromeClient extends WebChromeClient {
    public static final int REQUEST_PICK_FILE = 6001;
    private final Activity activity;
    private final File uploadDir;
    private ValueCallback<Uri[]> pending;

    public UploadChromeClient(Activity activity, String uploadDir) {
        this.activity = activity;
        this.uploadDir = new File(uploadDir);
    }

    public File getUploadDir() {
        return uploadDir;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (pending != null) {
            pending.onReceiveValue(null);
        }
        pending = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_FILE);
        return true;
    }

    /** The picker's answer; true when it was this client's request. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_FILE || pending == null) {
            return false;
        }
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        pending.onReceiveValue(uri == null ? null : new Uri[]{uri});
        pending = null;
        return true;
    }
}
