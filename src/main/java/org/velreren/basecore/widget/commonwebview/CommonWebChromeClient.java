package org.velreren.basecore.widget.commonwebview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * CommonWebView 的 WebChromeClient：进度、标题，以及页面发起的文件选择
 */
public class CommonWebChromeClient extends WebChromeClient {
    static final int REQUEST_FILE_CHOOSER = 6401;

    private final Activity activity;
    private final CommonWebView controller;
    private ValueCallback<Uri[]> filePathCallback;

    public CommonWebChromeClient(Activity activity, CommonWebView controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        controller.getWebView().getSettings().setJavaScriptEnabled(enabled);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        controller.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        controller.setTitle(title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (controller.getWebViewClient().getUploadHandler() != null) {
            return controller.getWebViewClient().getUploadHandler().onShowFileChooser(webView, callback, params);
        }
        String[] types = params.getAcceptTypes();
        openFileChooser(types != null && types.length > 0 && !TextUtils.isEmpty(types[0]) ? types[0] : "*/*", null);
        filePathCallback = callback;
        return true;
    }

    /**
     * Opens the system picker for acceptType; the pick comes back through onActivityResult.
     */
    public void openFileChooser(String acceptType, String capture) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (controller.getWebViewClient().getUploadHandler() != null
                && controller.getWebViewClient().getUploadHandler().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        filePathCallback = null;
    }
}
