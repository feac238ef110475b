/*
 * Builds a WebViewConfiguration from the launching intent and loads its page into the inherited
 * webView. setupPage calls parseIntent first, which only sets the configuration field, and
 * applyConfiguration later reads that field to set orientation, back handling, extra URL
 * parameters and the GET or POST load. The intent is checked in order: a ready configuration
 * extra, then a deep link URI, then a plain "url" extra. A screen rotation later hides or shows
 * the toolbar and toggles fullscreen.
 */
package com.velreren.papaqi.login.webview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.iqiyi.passportsdk.net.PassportParams;

import org.apache.http.util.EncodingUtils;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.IntentUtils;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.widget.commonwebview.WebViewCallbacks;
import org.velreren.basecore.widget.commonwebview.WebViewConfiguration;

public class CommonWebViewNewActivity extends CommonWebViewBaseActivity {
    private final String tag = "CommonWebViewNewActivity";

    /**
     * Holds the address that gets loaded: applyConfiguration normalizes it and buildUrlWithParams
     * may rewrite it.
     */
    private String url;
    private WebViewConfiguration configuration;
    /**
     * Set to true only by the deep link branch that has action with content, a package or a sid.
     */
    private boolean openedByDeepLink = false;

    @Override
    protected void setupPage(Bundle savedInstanceState) {
        // Must run before applyConfiguration, which reads the configuration set here; when it
        // stays null no page is loaded.
        parseIntent();
        setupBarStyle(savedInstanceState);
        initContentView();
        applyConfiguration();
        webView.getWebViewClient().addScheme("miho");
    }

    /** Styles the web view's title bar before the content is shown; subclasses change its look. */
    protected void setupBarStyle(Bundle savedInstanceState) {
    }

    /**
     * Subclasses may override this; by default the web view's root view becomes the whole content.
     */
    protected void initContentView() {
        setContentView(webView.getRootView());
    }

    /**
     * Each branch leaves configuration null or sets it; an early return in the deep link branch
     * keeps whatever value the field already had.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            configuration = null;
            DebugLog.log(tag, "intent is null");
        } else if (IntentUtils.getObjectExtra(intent, "CONFIGURATION")
                instanceof WebViewConfiguration) {
            configuration = (WebViewConfiguration) IntentUtils.getObjectExtra(intent,
                    "CONFIGURATION");
            DebugLog.log(tag, "webViewConfiguration: ", configuration.toString());
        } else if (IntentUtils.getDeepLinkUri(intent) != null) {
            String url = null;
            String fromType = null;
            String param = null;
            String deeplink = null;
            String action = null;
            String pkg = null;
            String sid = null;

            // Every deep link value comes from the URI's query, e.g. ?url=…&fromType=…&content=….
            Uri uri = IntentUtils.getDeepLinkUri(intent);
            try {
                url = uri.getQueryParameter("url");
                fromType = uri.getQueryParameter("fromType");
                param = uri.getQueryParameter("content");
                deeplink = uri.getQueryParameter("deeplink");
                // A non-empty deeplink parameter takes the place of action.
                if (TextUtils.isEmpty(deeplink))
                    action = uri.getQueryParameter("action");
                else
                    action = deeplink;
                pkg = uri.getQueryParameter("package");
                sid = uri.getQueryParameter("sid");
                DebugLog.log(tag, "uri=", uri.toString(), "url=", url,
                        "fromType=", fromType, "content=", param, "action=", action);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no url parameter, an http or https link loads itself, while any other scheme
            // ends parsing here.
            if (StringUtils.isEmpty(url)) {
                if (!uri.getScheme().startsWith("http"))
                    return;
                url = uri.toString();
            }
            if (!PassportParams.isOwnDomainUrl(normalizeUrl(url)))
                return;

            // Since && binds tighter than ||, this holds for action and content together, or for a
            // package alone, or for a sid alone.
            if (!StringUtils.isEmpty(action) && !StringUtils.isEmpty(param)
                    || !StringUtils.isEmpty(pkg)
                    || !StringUtils.isEmpty(sid)) {

                configuration = new WebViewConfiguration.Builder()
                        .setLoadUrl(url)
                        .setDisableAutoAddParams(true)
                        .setFinishToMainActivity(true)
                        .build();
                openedByDeepLink = true;

			} else if (StringUtils.isEmpty(fromType)) {
                configuration = new WebViewConfiguration.Builder()
                        .setDisableAutoAddParams(true)
                        .setLoadUrl(url)
                        .build();
            } else {
                configuration = new WebViewConfiguration.Builder()
                        .setDisableAutoAddParams(true)
                        .setFinishToMainActivity(true)
                        .setLoadUrl(url)
                        .setUseOldJavaScriptOrScheme(false)
                        .build();
            }
        } else if (!StringUtils.isEmpty(IntentUtils.getStringExtra(intent, "url"))) {
            String url = IntentUtils.getStringExtra(intent, "url");
            configuration = new WebViewConfiguration.Builder()
                    .setLoadUrl(url).build();
        } else {
            configuration = null;
            DebugLog.log(tag, "webViewConfiguration is wrong");
        }
    }

    private void applyConfiguration() {
        if (configuration != null) {
            url = configuration.loadUrl;
            url = normalizeUrl(url);
            applyOrientation(configuration.screenOrientation);
            webView.applyConfiguration(configuration);
            // The back listener returns false in every case.
            if (configuration.finishToMainActivity) {
                webView.setBackListener(new WebViewCallbacks.FlagCallback() {
                    @Override
                    public boolean onToggle(boolean isChecked) {
                        if (isChecked && openedByDeepLink) {
                        }
                        return false;
                    }
                });
            }
            // Deep link configurations always disable this, so only the other intent sources can
            // get extra parameters.
            if (!configuration.disableAutoAddParams) {
                buildUrlWithParams();
            }
            // An empty postData gives a GET load; otherwise the data's bytes are sent as the POST
            // body.
            if (StringUtils.isEmpty(configuration.postData)) {
                webView.loadUrl(url);
            } else {
                webView.postUrl(url, EncodingUtils.getBytes(configuration.postData, "BASE64"));
            }
        }
    }

    protected String normalizeUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            url = "";
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    private void buildUrlWithParams() {
        // Any URL containing this host string is loaded without added parameters.
        if (!url.contains("www.video.example")) {
            url = WebUrlBuilder.buildUrl(this, url);
        }
    }

    /**
     * Only "portrait", "landscape" and "sensor" are acted on; any other value leaves the
     * orientation alone, and the current request is compared first so an equal value is not set
     * again.
     */
    private void applyOrientation(String screenOrientation) {
        if (!StringUtils.isEmpty(screenOrientation)) {
            if (screenOrientation.equals("portrait")) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (screenOrientation.equals("landscape")) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (screenOrientation.equals("sensor")) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.log(tag, "=====<<<  onConfigurationChanged  >>>=====");
        // Landscape hides the toolbar and goes fullscreen, portrait undoes both, and any other
        // orientation changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DebugLog.log(tag, "现在是横屏1");
            // 横屏时隐藏WebView的标题栏并全屏
            webView.setToolbarVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DebugLog.log(tag, "现在是竖屏1");
            webView.setToolbarVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
