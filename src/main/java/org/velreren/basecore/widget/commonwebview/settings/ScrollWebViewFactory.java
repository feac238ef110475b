/*
 * Builds a ScrollWebView and configures it in order: user-agent suffix, general settings,
 * geolocation, device-specific layer workarounds, file access turned off, and on API 17 an
 * accessibility state reset. Each step is a static helper that changes the view or its settings in
 * place. Several helpers catch their own exceptions, so a failure there leaves the other steps
 * applied. create returns the configured view.
 */
package org.velreren.basecore.widget.commonwebview.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebSettings;

import java.lang.reflect.Method;

import org.velreren.basecore.device.DeviceUtils;
import org.velreren.basecore.widget.commonwebview.ScrollWebView;

/**
 * 封装通用的创建 ScrollWebView 的逻辑
 */
public class ScrollWebViewFactory {

    @SuppressLint({"NewApi", "AddJavascriptInterface"})
    public static ScrollWebView create(Context context){
        ScrollWebView webView = new ScrollWebView(context);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 设置 UA
        applyUserAgent(context, webView);
        // 设置 基础配置
        applyWebSettings(webView);
        // 开启 地理位置 服务
		enableGeolocation(context, webView);
        // 处理三星手机 渲染
		applySamsungLayerWorkaround(webView);
        // 禁止 file 访问
		setFileAccess(false, webView);
        // 彻底关闭辅助功能(TalkBack)
        resetAccessibilityState(context);
        return webView;
    }

    private static void applyUserAgent(Context context, ScrollWebView webView){
        // Resolves to "com.velreren.video"; only that package reports itself as "iqiyi" in the UA,
        // every other package as "pps".
        String iqiyiBasePackageName = "com_velreren_video".replaceAll("_", ".");
        String iqiyiPackageName = "pps";
        if (context.getPackageName().equals(iqiyiBasePackageName)) {
            iqiyiPackageName = "iqiyi";
        }

        String versionName;
        PackageInfo packageInfo;
        // If the package lookup or any append fails, the Throwable is printed and the default user
        // agent is kept, because it is only replaced as the last step.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            StringBuffer ua = new StringBuffer();
            ua.append(webView.getSettings().getUserAgentString());
            // The suffix holds two space-separated parts: a fixed token with the label chosen
            // above, and a fixed token with the app's versionName.
            ua.append(" ").append("IqiyiApp/").append(iqiyiPackageName);
            ua.append(" ").append("IqiyiVersion/").append(versionName);
            webView.getSettings().setUserAgentString(ua.toString());
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static void applyWebSettings(ScrollWebView webView){
        // A failure enabling JavaScript is ignored, and the remaining settings are still applied.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= 14) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            // Media may start without a user gesture. From API 21, mixed HTTP content loads in
            // compatibility mode.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if(Build.VERSION.SDK_INT >= 21){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setUseWideViewPort(true);

        // Below API 19 narrow columns are used. From 19 on, text autosizing is used, falling back
        // to the normal layout if setting it throws.
        if (Build.VERSION.SDK_INT < 19) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        } else {
            try {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } catch (Exception e) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
        }

        // Software rendering is used on API 16 and 17 only when DeviceUtils reports that the
        // device needs it.
        if(Build.VERSION.SDK_INT == 16 || Build.VERSION.SDK_INT == 17) {
            if (DeviceUtils.shouldUseSoftwareLayer()){
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            }
        }

    }

    private static void enableGeolocation(Context context, ScrollWebView webView){
        webView.getSettings().setGeolocationEnabled(true);
        // The geolocation database lives in the app's private files directory.
        webView.getSettings().setGeolocationDatabasePath(context.getFilesDir().getPath());
    }

    private static void applySamsungLayerWorkaround(ScrollWebView webView){
        // Lower-casing makes the manufacturer match case-insensitive. The software layer is
        // applied only on API 18.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("samsung") && Build.VERSION.SDK_INT == 18) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    private static void setFileAccess(boolean canAccess, ScrollWebView webView){
        webView.getSettings().setAllowFileAccess(canAccess);
        // create passes false, so file-scheme access is off. Above API 15, scripts in file URLs
        // are also denied access to other file URLs and to other origins.
        if (Build.VERSION.SDK_INT > 15) {
            try {
                webView.getSettings().setAllowFileAccessFromFileURLs(canAccess);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(canAccess);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 彻底关闭辅助功能
    private static void resetAccessibilityState(Context context)
    {
        int currentApiVersion = Build.VERSION.SDK_INT;
        try {
            if (currentApiVersion == 17 && context != null) //only 4.2.x need handle
            {
                AccessibilityManager mAccessibilityManager = (AccessibilityManager) context
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);

                // Only with accessibility enabled is the manager's non-public setState called with
                // 0 through reflection. Any exception, including a missing method or a null
                // manager, is swallowed and create still returns the view.
                if(mAccessibilityManager.isEnabled())
                {
                    Method setStateMethod = mAccessibilityManager.getClass().getDeclaredMethod("setState", new Class[]{int.class});

                    setStateMethod.setAccessible(true);
                    setStateMethod.invoke(mAccessibilityManager, new Object[]{0});
                }
            }

        } catch (Exception e) {
            //ignore exception
        }
    }



}
