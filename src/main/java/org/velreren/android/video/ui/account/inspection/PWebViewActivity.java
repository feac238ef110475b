package org.velreren.android.video.ui.account.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;

/**
 * A passport web page ("H5URL", titled "H5TITLE"): account security pages and the slide
 * verification. A verification page hands its token back through the page's
 * window.passport.finish(token), which ends this activity with the token as its result.
 */
public class PWebViewActivity extends AccountBaseActivity {
    protected WebView webView;

    public static void start(Activity activity, String url) {
        activity.startActivity(new Intent(activity, PWebViewActivity.class).putExtra("H5URL", url));
    }

    public static void startWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, PWebViewActivity.class).putExtra("H5URL", url).putExtra("H5TITLE", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("H5TITLE");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), "passport");
        setContentView(webView);
        String url = pageUrl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("H5URL");
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class Bridge {
        @JavascriptInterface
        public void finish(String token) {
            setResult(RESULT_OK, new Intent().putExtra("token", token));
            PWebViewActivity.this.finish();
        }
    }
}
