/*
 * Base activity that creates a CommonWebView in onCreate and forwards the activity lifecycle,
 * activity results and permission results to it. Subclasses build their page in setupPage, which
 * runs only after the view exists. If creating the view throws, the activity finishes and
 * setupPage is never called. The null checks keep the forwarding methods working while such an
 * activity is closing without a view.
 */
package com.velreren.papaqi.login.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.velreren.basecore.widget.commonwebview.CommonWebView;

public abstract class CommonWebViewBaseActivity extends Activity {
    protected CommonWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Catching Throwable also covers Errors the web view constructor may raise, not just
        // exceptions.
        try {
            webView = new CommonWebView(this);
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
            return;
        }
        setupPage(savedInstanceState);
    }

    protected abstract void setupPage(Bundle savedInstanceState);
    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity's own handling runs first, then the result is passed to the web view, for
        // example for a file chooser it started.
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (webView != null) {
            webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        webView.onBackPressed(true);
    }
}
