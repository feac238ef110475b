/*
 * Routes a CommonWebView's navigation, resource requests and page lifecycle events. Navigations
 * are first filtered by a scheme allow-list, then offered to the controller and an optional
 * DefaultWebViewListener, and finally either loaded in place (with the host swapped for a resolved
 * IP on plain http) or sent out as an ACTION_VIEW intent. Resource requests are answered in this
 * order: the bundled webview.js asset for matching bridge-script URLs, then the listener, then the
 * offline resource map built once in the constructor. Page start, finish and error callbacks
 * update the controller's progress, empty view and toolbar state, then forward to the listener.
 * setListener must be called before events arrive so the listener gets its controller and
 * activity, and clearListener removes both.
 */
package org.velreren.basecore.widget.commonwebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.velreren.video.JsBridge;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.config.prefs.ConfigPreferences;
import org.velreren.basecore.storage.StorageUtils;
import org.velreren.basecore.utils.PackageVersionUtils;
import org.velreren.basecore.utils.PageUrlTracker;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.widget.commonwebview.dns.DomainIpResolver;
import org.velreren.basecore.widget.commonwebview.helper.CommonWebViewHelper;
import org.velreren.basecore.widget.commonwebview.helper.ToastUtils;
import org.velreren.basecore.widget.commonwebview.offline.OfflineResourceParser;
import org.velreren.basecore.widget.commonwebview.upload.UploadChromeClient;
import org.velreren.pluginlibrary.utils.PluginContextUtils;
import org.velreren.webview.R;

public class CustomWebViewClient extends WebViewClient{
    private static String logTag = CustomWebViewClient.class.getSimpleName();
    private CommonWebView controller;
    private Context context;
    private DefaultWebViewListener listener;
    /**
     * Stays empty unless the context is an Activity, and is passed to JsBridge on every page start
     * and finish.
     */
    private String activityName = "";
    /**
     * Schemes this client acts on at all. A URL whose scheme is absent, including a null scheme
     * from a relative URL, is neither loaded nor launched.
     */
    private Set<String> allowedSchemes = new HashSet<>();
    // allowedSchemes中不交给系统处理、由WebView自身加载的schemes
    private List<String> localSchemes = new ArrayList<>();
    // <url, file>
    private HashMap<String, String> offlineResources = new HashMap<>();
    private UploadChromeClient uploadHandler;

    /**
     * Scheme lists and the offline map are read only here, so later changes to the config white
     * list or the offline files reach only clients created afterwards.
     */
    public CustomWebViewClient(@NonNull Context context, @NonNull CommonWebView webView) {
        this.context = context;
        if (context instanceof Activity) {
            this.activityName = ((Activity) context).getLocalClassName();
        }
        this.controller = webView;
        initSchemes();
    }

    /**
     * Hands the listener this client's controller and context before storing it. A null argument
     * just replaces the field and leaves the previous listener's references untouched.
     */
    public void setListener(DefaultWebViewListener listener) {
        if (listener != null) {
            listener.setController(controller);
            listener.setActivity(context);
        }
        this.listener = listener;
    }

    /**
     * 清除拦截器持有的controller和activity
     */
    public void clearListener() {
        // The listener stays attached and keeps receiving callbacks; only its back-references are
        // nulled.
        if (listener != null) {
            listener.setController((CommonWebView)null);
            listener.setActivity(null);
        }
    }

    /**
     * 增加默认支持的scheme
     */
    public void addScheme(String scheme) {
        if(allowedSchemes == null) {
            allowedSchemes = new HashSet<>();
        }
        allowedSchemes.add(scheme);
    }

    /** Where set, the page's file inputs go to this handler instead of the chrome client's own picker. */
    public void setUploadHandler(UploadChromeClient uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    public UploadChromeClient getUploadHandler() {
        return uploadHandler;
    }

    private void initSchemes() {
        allowedSchemes.add("http");
        allowedSchemes.add("https");
        allowedSchemes.add("about");
        allowedSchemes.add("javascript");
        allowedSchemes.add("iqiyi");
        allowedSchemes.add("wtai");
        allowedSchemes.add("tel");
        allowedSchemes.add("iqiyi-phone");
        allowedSchemes.add("video");
        allowedSchemes.add("qiyimobile");
        allowedSchemes.add("qiyinb");
        allowedSchemes.add("pps_upload");
        allowedSchemes.add("pps_scanfile_pad");
        allowedSchemes.add("ppsplay");
        allowedSchemes.add("qiyiplug");
        allowedSchemes.add("rtsp");
        allowedSchemes.add("mms");
        allowedSchemes.add("content");
        allowedSchemes.add("file");
        allowedSchemes.add("ftp");
        allowedSchemes.add("tencentAPP_ID");
        allowedSchemes.add("intent");
        allowedSchemes.add("ctrip");
        allowedSchemes.add("weixin");
        // Extra schemes come from a comma-separated config value, so "a,b" adds "a" and "b".
        // Entries are not trimmed, so "a, b" adds " b".
        String[] whiteList = getAppWhiteList();
        if(whiteList.length > 0) {
            allowedSchemes.addAll(Arrays.asList(whiteList));
        }
        // Only these four schemes load inside the WebView; every other allowed scheme is handed to
        // the system as an intent.
        localSchemes.add("http");
        localSchemes.add("https");
        localSchemes.add("about");
        localSchemes.add("javascript");

        offlineResources = OfflineResourceParser.parse(StorageUtils.getStorageDir(PluginContextUtils.unwrapContext(context), "web").getAbsolutePath()).getResourceMap();
    }

    private String[] getAppWhiteList() {
        String whiteList = ConfigPreferences.getString(context.getApplicationContext(), " APP_WHITE_LIST", "");
        // An empty or missing value yields no extra schemes rather than a single empty entry.
        if(StringUtils.isEmpty(whiteList)) {
            return new String[0];
        }
        return whiteList.split(",");
    }

    /**
     * Returns true when the URL was handled here or must not load, and false to let the WebView
     * load it. Checks run in this order: the pending-redirect finish URL, the allow-list, the
     * controller's whitelist check and player hook, the listener, and then either a local load or
     * an external intent.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DebugLog.log(logTag, "shouldOverrideUrlLoading: ", url);
        if (isFinishUrl(url)) {
            controller.handleRedirect();
            return true;
        }
        // Starts as true so that disallowed schemes and external intents both stop the WebView
        // from loading the URL.
        boolean result = true;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (allowedSchemes.contains(scheme)) {
            controller.checkWhitelist(url);
            if (controller.tryOpenPlayer(url)) {
                return true;
            }
            if (listener != null) {
                if (listener.handleUrlLoading(view, url)) {
                    return true;
                } else {
                    DebugLog.log(logTag, "shouldOverrideUrlLoading execute the default method: ", url);
                }
            }
            if (localSchemes.contains(scheme)) {
                try {
                    String host = uri.getHost();
                    String ip = DomainIpResolver.getInstance().getIp(host);
                    if (!TextUtils.isEmpty(ip) && TextUtils.equals(uri.getScheme(), "http")) {
                        // replace the host with the resolved ip
                        DebugLog.log(logTag, "replace domain [", host, "]", " with ip: ", ip);
                        view.loadUrl(url.replaceFirst(host, ip));
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                result = false;
            } else {
                // Another app is opened only if some activity resolves the intent. Either way the
                // WebView itself does not load the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra("com.android.browser.application_id", context.getPackageName());
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    try {
                        context.startActivity(intent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            DebugLog.log(logTag, "not allowed scheme: ", url);
        }
        return result;
    }

    /**
     * Tries the bridge-script asset, then the listener, then the offline cache; the cache is
     * skipped only when ENABLE_H5_OFFLINE is "0", and a missing value counts as on. A listener or
     * offline response with no data is dropped in favour of default handling.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
        WebResourceResponse response = interceptJsSdk(request.getUrl().toString());
        if (response == null) {
            if (listener != null) {
                response = listener.interceptRequest(view, request);
            }

            if (response == null && !"0".equals(ConfigPreferences.getString(context.getApplicationContext(), "ENABLE_H5_OFFLINE", "1"))) {
                response = getOfflineResponse(request.getUrl());
            }
            if(response != null && response.getData() != null){
                // The toast is posted to the view because WebView calls this method off the UI
                // thread.
                if(controller.isDebugMode() && DebugLog.isDebug()) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(view.getContext(), "替换离线资源成功!\nurl = " + request.getUrl().toString());
                        }
                    });
                }
            } else {
                response = super.shouldInterceptRequest(view, request);
            }
        }
        return response;
    }

    /**
     * Older-API form of the lookup. It never consults the listener, so interceptRequest only runs
     * through the WebResourceRequest overload.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        WebResourceResponse response = interceptJsSdk(url);
        if (response == null) {
            if (!"0".equals(ConfigPreferences.getString(context.getApplicationContext(), "ENABLE_H5_OFFLINE", "1"))) {
                response = getOfflineResponse(Uri.parse(url));
                if(response != null && response.getData() != null){
                    if(controller.isDebugMode() && DebugLog.isDebug()) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(view.getContext(), "替换离线资源成功!\nurl = " + url);
                            }
                        });
                    }
                    return response;
                }
            }
            response = super.shouldInterceptRequest(view, url);
        }
        return response;
    }

    /**
     * Serves the bundled webview.js asset in place of the remote bridge script, with {{{APP_VER}}}
     * replaced by the app's version name, but only when the helper enables "interceptJSSDK".
     * Returns null on no match or when the asset cannot be read, so callers fall through to their
     * next source.
     */
    public WebResourceResponse interceptJsSdk(String url) {
        WebResourceResponse response = null;
        if (url != null
                && CommonWebViewHelper.getInstance(context.getApplicationContext())
                .shouldInterceptUrl("interceptJSSDK")
                && (url.contains("statics-web.videoapp.example/common/jssdk/appJsBridge")
                || url.contains("static.videoapp.example/js/common/appJsBridge"))) {
            try {
                DebugLog.e("QYWebviewCoreIntercepter","intercept success");
                response = new WebResourceResponse("application/x-javascript", "utf-8",
                        toUtf8Stream(readStreamToString(context.getAssets().open("webview.js"))
                                .replace("{{{APP_VER}}}", String.valueOf(PackageVersionUtils.getVersionName(context)))));
            } catch (IOException e) {
                DebugLog.e("QYWebviewCoreIntercepter","intercept fail");
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Both branches encode UTF-8; the else path exists because StandardCharsets is only available
     * from KITKAT. Returns null only if that encoding fails.
     */
    public InputStream toUtf8Stream(String source) {
        InputStream stream = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            stream = new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8));
        } else {
            try {
                stream = new ByteArrayInputStream(source.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return stream;
    }

    /**
     * Decodes with the platform default charset and appends '\n' after every line, so "a\r\nb"
     * becomes "a\nb\n". A read error returns whatever was read so far, and the stream is always
     * closed.
     */
    public String readStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Resets the controller's per-page UI before the listener runs, then injects the bridge script
     * last.
     */
    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        DebugLog.v(logTag, "OnPageStart ", url);
        PageUrlTracker.onPageStarted(url);
        if (controller != null) {
            controller.setProgress(0);//回复块进度条初始值0
            controller.setEmptyVisible(false);
            controller.clearShareData();
            controller.resetToolbarRight();
            //set url
            controller.setHeadText(url);
        }

        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }

        JsBridge.injectScript(view, activityName);
    }

    /**
     * Only main-frame failures are forwarded to the legacy overload, so a failing subresource
     * never shows the empty view.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        DebugLog.d(logTag, "onReceivedError in api 23 : error code = ", " = ", error.getErrorCode());
        if (request.isForMainFrame()) {
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DebugLog.e(logTag, "onReceivedError : error code", " = ", errorCode);
        if (controller != null) {
            controller.setProgress(100);
            //用于支持头条离线包的展示
            if (failingUrl.startsWith("http://m.toutiao.videoapp.example/top_") && offlineResources.get("h5toutiao") != null && new File(offlineResources.get("h5toutiao")).exists()) {
                view.stopLoading();
                view.getSettings().setAllowFileAccess(true);
                controller.setBackAllowed(false);
                controller.setCanGoBackNav(false);
                view.loadUrl("file://" + offlineResources.get("h5toutiao"));
                return;
            }
            controller.setEmptyVisible(true);
        }
        if (listener != null) {
            listener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Shared by all instances. While false, every SSL error cancels the load without asking the
     * user.
     */
    public static boolean showSslDialog = false;
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        DebugLog.e(logTag, "onReceivedSslError : error code = ", error);
        // 开启时弹框让用户选择是否继续加载
        if(showSslDialog) {
            // The cancel button, the confirm button and the back key each settle the handler once
            // and dismiss the dialog.
            final Dialog dialog = new Dialog(context, R.style.customdialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.webview_dialog, null);
            dialog.setContentView(dialogView);
            dialog.show();
            dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.cancel();
                    dialog.dismiss();
                }
            });

            dialogView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.proceed();
                    dialog.dismiss();
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Only the back key's ACTION_UP cancels, so the matching down event passes
                    // through and each press settles the handler once.
                    boolean isKeyCodeBack = (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);
                    if (isKeyCodeBack) {
                        handler.cancel();
                        dialogInterface.dismiss();
                    }
                    return isKeyCodeBack;
                }
            });
        } else {
            handler.cancel();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (listener != null) {
            listener.onLoadResource(view, url);
        }
    }

    /**
     * Runs the bridge script and completes progress first. Then, only for controllers that allow
     * back navigation, it injects a window.onerror hook and a performance-timing report to
     * window.qyJsCollector; failures inside the page are caught by the script's own try blocks.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        JsBridge.evaluateScript(view, activityName);

        if (controller != null) {
            controller.setProgress(100);
            controller.onPageLoadFinished();
        }
        if (view != null) {
            DebugLog.v(logTag, "onFinish, url=", url);
            if (controller != null && controller.isBackAllowed()) {
                try {
                    String js = "javascript:" +
                            "window.onerror = function(msg,script,line,col,error){try{window.qyJsCollector.jserror(msg,script,line,col,error.stack);}catch(e){}};" +
                            "try{window.qyJsCollector.jstiming(window.location.href,JSON.stringify(window.performance.timing));}catch(e){}";
                    view.loadUrl(js);
                } catch (Throwable e) {
                    // ignore
                    DebugLog.e(logTag, "fail to add js collector. Ignore it.");
                }
            } else {
                DebugLog.d(logTag, "ad activity, don't add js exception collector");
            }
            // The listener hears about the finished page only when view is non-null.
            if (listener != null) {
                listener.onPageFinished(view, url);
            }
        }
    }

    /**
     * No-op base for callers to override. handleUrlLoading returning true, or interceptRequest
     * returning a response with data, stops this client's default handling; the other hooks run
     * after the controller has been updated. activity is null when the given context is not an
     * Activity.
     */
    public static class DefaultWebViewListener {
        protected Activity activity;
        protected CommonWebView controller;

        public boolean handleUrlLoading(WebView view, String url) {
            return false;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        public void onLoadResource(WebView view, String url) {

        }

        public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
            return null;
        }

        public void onPageFinished(WebView view, String url) {

        }

        public void setActivity(Context activity) {
            this.activity = activity instanceof Activity ? (Activity) activity : null;
        }

        public void setController(CommonWebView controller) {
            this.controller = controller;
        }
    }

    private WebResourceResponse getOfflineResponse(Uri uri) {
        WebResourceResponse response = null;

        String path = new Uri.Builder().scheme(uri.getScheme())
                .authority(uri.getHost())
                .path(uri.getPath()).build().toString();
        String file = offlineResources.get(Uri.encode(path));
        if(!TextUtils.isEmpty(file)) {
            File offlineFile = new File(file);
            if (offlineFile.exists() && offlineFile.length() > 0)
                if (path.endsWith("js")) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    response = new WebResourceResponse("application/x-javascript", "UTF-8", fis);
                } else if (path.endsWith("css")) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    response = new WebResourceResponse("text/css", "UTF-8", fis);
                } else if (path.endsWith("jpg") || path.endsWith("jpeg")) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    response = new WebResourceResponse("image/jpeg", "UTF-8", fis);
                } else if (path.endsWith("html") && "1".equals(ConfigPreferences.getString(context.getApplicationContext(), "ENABLE_HTML_REPLACE", "0"))) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    response = new WebResourceResponse("text/html", "UTF-8", fis);
                }
        }

        return response;
    }

    /**
     * True only for the controller's finishUrl while it has a pending redirect. url must be
     * non-null.
     */
    private boolean isFinishUrl(String url) {
        return url.equals(controller.finishUrl) && controller.hasPendingRedirect();
    }
}
