package org.velreren.basecore.widget.commonwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iqiyi.passportsdk.net.PassportParams;

import org.velreren.basecore.widget.commonwebview.settings.ScrollWebViewFactory;

/**
 * 通用网页控件：标题栏（返回、标题、右侧按钮）、进度条、网页和加载失败页。
 * Pages are loaded through the URL mapper of UrlMapperRegistry.
 */
public class CommonWebView {
    public String finishUrl;

    private final Activity activity;
    private final LinearLayout rootView;
    private final LinearLayout toolbar;
    private final TextView backView;
    private final TextView closeView;
    private final TextView titleView;
    private final TextView rightView;
    private final TextView headView;
    private final ProgressBar progressBar;
    private final ScrollWebView webView;
    private final TextView emptyView;
    private final CustomWebViewClient webViewClient;
    private final CommonWebChromeClient chromeClient;

    private WebViewConfiguration configuration;
    private WebViewCallbacks.FlagCallback backListener;
    private boolean backAllowed = true;
    private boolean canGoBackNav = true;
    private boolean goBackEnabled = true;
    private boolean jsBridgeEnabled;

    public CommonWebView(Activity activity) {
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);

        toolbar = new LinearLayout(activity);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setBackgroundColor(Color.rgb(25, 25, 25));
        backView = new TextView(activity);
        backView.setText("<");
        backView.setTextColor(Color.WHITE);
        backView.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(false);
            }
        });
        toolbar.addView(backView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        closeView = new TextView(activity);
        closeView.setText("×");
        closeView.setTextColor(Color.WHITE);
        closeView.setGravity(Gravity.CENTER_VERTICAL);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        toolbar.addView(closeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        toolbar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        rightView = new TextView(activity);
        rightView.setTextColor(Color.WHITE);
        rightView.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        rightView.setVisibility(View.GONE);
        toolbar.addView(rightView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        rootView.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (2 * density)));

        FrameLayout content = new FrameLayout(activity);
        headView = new TextView(activity);
        headView.setTextColor(Color.rgb(153, 153, 153));
        headView.setGravity(Gravity.CENTER_HORIZONTAL);
        headView.setPadding(0, (int) (15 * density), 0, 0);
        content.addView(headView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = ScrollWebViewFactory.create(activity);
        webView.setHeadView(headView);
        content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(activity);
        emptyView.setText("Could not load the page. Tap to retry");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setBackgroundColor(Color.WHITE);
        emptyView.setTextColor(Color.rgb(102, 102, 102));
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEmptyVisible(false);
                webView.reload();
            }
        });
        content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        webViewClient = new CustomWebViewClient(activity, this);
        chromeClient = new CommonWebChromeClient(activity, this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    public View getRootView() {
        return rootView;
    }

    public ScrollWebView getWebView() {
        return webView;
    }

    public CustomWebViewClient getWebViewClient() {
        return webViewClient;
    }

    public CommonWebChromeClient getChromeClient() {
        return chromeClient;
    }

    public void loadUrl(String url) {
        webView.loadUrl(UrlMapperRegistry.getInstance().getMapper().mapUrl(url));
    }

    public void postUrl(String url, byte[] postData) {
        webView.postUrl(UrlMapperRegistry.getInstance().getMapper().mapUrl(url), postData);
    }

    public void applyConfiguration(WebViewConfiguration configuration) {
        this.configuration = configuration;
        if (configuration == null) {
            return;
        }
        toolbar.setBackgroundColor(configuration.titleBarColor);
        titleView.setTextColor(configuration.titleTextColor);
        if (!TextUtils.isEmpty(configuration.title)) {
            titleView.setText(configuration.title);
        }
        toolbar.setVisibility(configuration.titleBarVisibility);
        if (!TextUtils.isEmpty(configuration.titleBarRightText)) {
            rightView.setText(configuration.titleBarRightText);
            rightView.setVisibility(View.VISIBLE);
        }
        webView.getSettings().setSupportZoom(configuration.supportZoom);
        webView.getSettings().setAllowFileAccess(configuration.allowFileAccess);
        setHardwareLayer(!configuration.disableHardwareAcceleration);
        headView.setVisibility(configuration.showOrigin ? View.VISIBLE : View.GONE);
    }

    /**
     * The JS bridge serves only http(s) pages in the app's own domains (PassportParams.isOwnDomainUrl).
     */
    public void checkWhitelist(String url) {
        jsBridgeEnabled = PassportParams.isOwnDomainUrl(url);
    }

    public boolean isJsBridgeEnabled() {
        return jsBridgeEnabled;
    }

    public boolean isRecordLogEnabled() {
        return jsBridgeEnabled;
    }

    public boolean isDebugMode() {
        return (activity.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void clearShareData() {
        rightView.setTag(null);
    }

    public void resetToolbarRight() {
        boolean configured = configuration != null && !TextUtils.isEmpty(configuration.titleBarRightText);
        rightView.setVisibility(configured ? View.VISIBLE : View.GONE);
    }

    public void setRightViewVisible(boolean visible) {
        rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBarBackgroundColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setBackTextColor(int color) {
        backView.setTextColor(color);
    }

    /** Shows the drawable in place of the back text. */
    public void setBackDrawable(Drawable drawable) {
        backView.setText(null);
        backView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setCloseTextColor(int color) {
        closeView.setTextColor(color);
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The "more" button is the title bar's right button. */
    public void setMoreTextColor(int color) {
        rightView.setTextColor(color);
    }

    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    public void setTitle(String title) {
        if (configuration == null || TextUtils.isEmpty(configuration.title)) {
            titleView.setText(title);
        }
    }

    /**
     * Shows where the page comes from above the page, e.g. "www.example.org".
     */
    public void setHeadText(String url) {
        String host = Uri.parse(url).getHost();
        headView.setText(host == null ? "" : host);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    public void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onPageLoadFinished() {
        setTitle(webView.getTitle());
    }

    public void enableWebSocket() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    public void setHardwareLayer(boolean hardware) {
        webView.setLayerType(hardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setScrollEnabled(boolean enabled) {
        webView.setScrollEnable(enabled);
    }

    public boolean isBackAllowed() {
        return backAllowed;
    }

    public void setBackAllowed(boolean allowed) {
        backAllowed = allowed;
    }

    public void setCanGoBackNav(boolean canGoBack) {
        canGoBackNav = canGoBack;
    }

    public void setGoBackEnabled(boolean enabled) {
        goBackEnabled = enabled;
    }

    public void setBackListener(WebViewCallbacks.FlagCallback listener) {
        backListener = listener;
    }

    /**
     * A redirect is pending while a finish url is set; reaching it closes the page.
     */
    public boolean hasPendingRedirect() {
        return !TextUtils.isEmpty(finishUrl);
    }

    public void handleRedirect() {
        finishUrl = null;
        activity.finish();
    }

    /**
     * Player urls ("iqiyi://mobile/player...") go to an app that plays them, when one is installed.
     */
    public boolean tryOpenPlayer(String url) {
        if (url == null || !url.startsWith("iqiyi://mobile/player")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Goes back in the page history when allowed, otherwise closes the page. fromKey is true for
     * the back key.
     */
    public void onBackPressed(boolean fromKey) {
        if (backListener != null && backListener.onToggle(fromKey)) {
            return;
        }
        if (backAllowed && canGoBackNav && goBackEnabled && webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestroy() {
        webViewClient.clearListener();
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
    }
}
