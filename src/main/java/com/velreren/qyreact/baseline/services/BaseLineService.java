package com.velreren.qyreact.baseline.services;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.velreren.qyreact.baseline.AbsBaseLineBridge;
import com.velreren.qyreact.container.view.QYReactView;

import org.json.JSONObject;
import org.velreren.context.locale.LocaleManager;

/**
 * Page actions, pingbacks and app facts for the React modules, answered by the app's bridge.
 */
public class BaseLineService extends SimpleService {

    public static AbsBaseLineBridge getBridge() {
        return SimpleService.getBridge();
    }

    public static void advancedInit() {
        getBridge().advancedInit();
    }

    /**
     * A click sent from a card view; the map carries the bridge's handleEvent arguments by name.
     */
    public static void dispatchEvent(Context context, ReadableMap map, QYReactView view) {
        getBridge().handleEvent(context, optString(map, "type"), optString(map, "event"),
                optString(map, "eventType"), optString(map, "blockId"), optString(map, "seat"),
                map != null && map.hasKey("focusable") && map.getBoolean("focusable"));
    }

    private static String optString(ReadableMap map, String key) {
        return map != null && map.hasKey(key) && !map.isNull(key) ? map.getString(key) : null;
    }

    public static void flushCupidPingback(Activity activity) {
        getBridge().flushCupidPingback(activity);
    }

    public static String getAreaModeString() {
        return LocaleManager.getRegion().name().toLowerCase();
    }

    public static String getSysLangString() {
        return LocaleManager.getLanguageCode();
    }

    public static String getCurrentTheme() {
        return "default";
    }

    public static Context getOriginalContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void getCardV3ConfigData(Context context, Promise promise) {
        getBridge().getCardV3ConfigData(context, promise);
    }

    public static void handleEvent(Activity activity, String type, String event, String eventType, String blockId, String seat, boolean focusable) {
        getBridge().handleEvent(activity, type, event, eventType, blockId, seat, focusable);
    }

    public static void openUrl(Activity activity, String url, Promise promise) {
        getBridge().openUrl(activity, url, promise);
    }

    public static void sendCardShowPingback(Activity activity, String pageName, String blockId, boolean onNewIntent) {
        getBridge().sendCardShowPingback(activity, pageName, blockId, onNewIntent);
    }

    public static void sendPageViewPingback(Activity activity, String pageName, boolean onNewIntent) {
        getBridge().sendPageViewPingback(activity, pageName, onNewIntent);
    }

    public static void share(Activity activity, JSONObject options, Promise promise) {
        getBridge().share(activity, options, promise);
    }

    public static void track(String pageName, String action, String blockId, String param, String ext) {
        getBridge().track(pageName, action, blockId, param, ext);
    }
}
