/*
 * Configures a QYScrollWebView for hosted pages: it turns on JavaScript and storage, installs the
 * web and chrome clients, exposes a JsBridge to page scripts and forwards each scroll change to an
 * optional callback. Every constructor leads to the three-argument one, so setup runs once per
 * instance. A failure during setup is swallowed, which can leave a view without its clients or
 * bridge.
 */
package com.iqiyi.webcontainer.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;

public class QYWebviewCore extends QYScrollWebView {
    /**
     * 滚动事件的反馈
     */
    public interface ScrollChangedCallback {
        void onScrollChanged(int scrollX, int scrollY);
    }

    public QYWebviewCorePanel panel = null;
    private QYChromeClient chromeClient = null;
    private JsBridge bridgeInterface = null;
    private ScrollChangedCallback scrollCallback;

    public QYWebviewCore(Context context) {
        this(context, null);
    }

    public QYWebviewCore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QYWebviewCore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        try {
            initSettings(context);
        } catch (Exception ignored) {
        }
    }

    public ScrollChangedCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback callback) {
        scrollCallback = callback;
    }

    // WebView发生滚动
    @Override
    protected void onScrollChanged(int l, int t, int old_l, int old_t) {
        super.onScrollChanged(l, t, old_l, old_t);

        // Only the new offsets are passed on; the previous ones are dropped.
        if (scrollCallback != null) {
            scrollCallback.onScrollChanged(l, t);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings(Context ctx) throws Exception {
        WebSettings settings = this.getSettings();

        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception ignored) {
        }

        // Enable zoom control buttons
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(false);

        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // API level 19 and above uses TEXT_AUTOSIZING, falling back to NORMAL if setting it
        // throws; lower levels use NARROW_COLUMNS.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        } else {
            try {
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } catch (Exception ignored) {
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }

        }

        chromeClient = new QYChromeClient(this);
        setWebViewClient(new DebugWebViewClient(this));
        setWebChromeClient(chromeClient);

        bridgeInterface = new JsBridge(ctx, this);
        // Page scripts reach the bridge through the global object __$$$_native_call_, so that name
        // must match what those scripts call.
        addJavascriptInterface(bridgeInterface, "__$$$_native_call_");
    }

    public void setBridgerBundle(BridgerBundle bundle) {
        // Changes the handler set the bridge uses; it does nothing if setup failed before the
        // bridge was created.
        if (bridgeInterface != null)
            bridgeInterface.setHandlerProvider(bundle);
    }
}
