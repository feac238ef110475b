/*
 * Restyles the base web view activity with a white bar, black text and icons, and hidden close and
 * right views. Unless the Intent's KEY_STYLE extra is something other than 1, which is also the
 * default when it is absent, the web view goes into a frame whose height is the screen height
 * minus a 16:9 band of the screen width. Only in that style does it start SystemBarHelper, and
 * onDestroy then stops it. Closing the screen runs no transition animation.
 */
package com.velreren.papaqi.login.webview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velreren.papaqi.R;

import org.velreren.basecore.uiutils.SystemBarHelper;
import org.velreren.basecore.utils.IntentUtils;

public class WebViewActivity4PassportLite extends CommonWebViewNewActivity {
    @Override
    protected void setupBarStyle(Bundle savedInstanceState) {
        super.setupBarStyle(savedInstanceState);

        webView.setBarBackgroundColor(Color.WHITE);
        webView.setTitleTextColor(Color.BLACK);
        webView.setBackTextColor(Color.BLACK);
        webView.setBackDrawable(ContextCompat.getDrawable(this, R.drawable.phone_account_back_small_black));
        webView.setCloseTextColor(Color.BLACK);
        webView.setMoreTextColor(Color.BLACK);
        webView.setCloseVisible(false);
        webView.setRightViewVisible(false);
    }

    @Override
    protected void initContentView() {
        // style 1: web view fills the screen area below a 16:9 region
        if (IntentUtils.getIntExtra(getIntent(), "KEY_STYLE", 1) == 1) {
            SystemBarHelper.with(this).init();
            setContentView(R.layout.activity_lite_webview);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_webview);
            ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
            int width = getResources().getDisplayMetrics().widthPixels;
            // Example: a 1080×1920 screen gives 1080*9/16 = 607 with integer division, so the
            // frame is 1920 - 607 = 1313 px high.
            params.height = getResources().getDisplayMetrics().heightPixels - width * 9 / 16;
            frameLayout.setLayoutParams(params);
            frameLayout.addView(webView.getRootView());
        } else {
            super.initContentView();
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same KEY_STYLE test as initContentView, so destroy runs only when init ran.
        if (IntentUtils.getIntExtra(getIntent(), "KEY_STYLE", 1) == 1) {
            SystemBarHelper.with(this).destroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 right after finish turns off the exit animation.
        overridePendingTransition(0, 0);
    }
}
