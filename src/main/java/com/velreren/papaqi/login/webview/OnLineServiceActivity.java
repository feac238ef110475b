/*
 * Shows an online service page in the inherited web view. setupPage picks the URL from the
 * "ONLINE_SERVICE_URL" extra, replaces it with a fixed page when the intent carries a deep link,
 * and uses a help-entry default when both leave it empty. loadServicePage may add device params
 * through WebUrlBuilder, always adds a locale, turns on WebSocket and JavaScript, and loads the
 * page.
 */
package com.velreren.papaqi.login.webview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import org.velreren.basecore.storage.StorageUtils;
import org.velreren.basecore.utils.IntentUtils;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.widget.commonwebview.upload.UploadChromeClient;
import org.velreren.context.device.WscParams;
import org.velreren.context.locale.LocaleManager;

public class OnLineServiceActivity extends CommonWebViewBaseActivity {
    private String serviceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupPage(Bundle savedInstanceState) {
        boolean appendExtra = true;
        Intent intent = getIntent();
        if (intent != null) {
            serviceUrl = IntentUtils.getStringExtra(intent, "ONLINE_SERVICE_URL");
            // "APPEND_EXTRA_PARAM" defaults to true, and it also stays true when there is no
            // intent.
            appendExtra = IntentUtils.getBooleanExtra(intent, "APPEND_EXTRA_PARAM", true);
            if (IntentUtils.getDeepLinkUri(intent) != null) {
                // A deep link always replaces any URL passed as an extra.
                serviceUrl = "http://service.example/mobile/app.html";
            }
        }
        if (StringUtils.isEmpty(serviceUrl)) {
            serviceUrl = "http://service.example/mobile/app.html?entry=apphelp";
        }

        setContentView(webView.getRootView());
        loadServicePage(appendExtra);
    }

    private void loadServicePage(boolean appendExtra) {
        if (appendExtra) {
            serviceUrl = WebUrlBuilder.buildUrl(this, serviceUrl);
        }
        // The locale is "zh-tw" in Taiwan mode and "zh-cn" otherwise, and it is added whether or
        // not the extra params were.
        String locale = LocaleManager.isTaiwanMode() ? "zh-tw" : "zh-cn";
        serviceUrl = WscParams.appendQueryParam(serviceUrl, "locale", locale);
        webView.enableWebSocket();
        webView.getChromeClient().setJavaScriptEnabled(true);
        webView.setRightViewVisible(false);
        webView.setHardwareLayer(true);
        webView.setScrollEnabled(false);
        webView.loadUrl(serviceUrl);
        // The upload handler, which stores files in the "web" storage directory, is set only on
        // Lollipop (API 21) and later, and only after the load has started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getWebViewClient().setUploadHandler(
                    new UploadChromeClient(this, StorageUtils.getDirectory(this, "web").getAbsolutePath()));
        }
    }
}
