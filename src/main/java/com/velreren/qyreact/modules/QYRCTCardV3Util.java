/*
 * Connects card pages in JavaScript to native code. It forwards config reads, API calls, event
 * handling and pingbacks to BaseLineService and RequestService, and sends broadcasts that dismiss
 * the loading view or report an issue. It also posts type 4 events to the event manager. Two
 * static helpers push a "dataUpdate" event to a QYReactView and rewrite one value inside a JSON
 * string along a key path. Most bridge methods quietly do nothing when no activity is current.
 */
package com.velreren.qyreact.modules;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.velreren.qyreact.baseline.services.BaseLineService;
import com.velreren.qyreact.baseline.services.RequestService;
import com.velreren.qyreact.container.view.QYReactView;
import com.velreren.qyreact.event.ReactEvent;
import com.velreren.qyreact.event.ReactEventManager;
import com.velreren.qyreact.utils.QYReactLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QYRCTCardV3Util extends ReactContextBaseJavaModule {

    private static final String CLASS_NAME = "";
    public static final String KEY_ACTION_TYPE = "actionType";
    public static final String KEY_DATA_INDEX = "dataIndex";
    public static final String KEY_EVENT_TYPE = "eventType";
    public static final String KEY_EVENT = "event";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_STATISTICS = "statistics";
    /**
     * Compiled on the first call to extractMessageByRegular and reused by every later call in the
     * process.
     */
    private static Pattern pattern = null;

    public QYRCTCardV3Util(ReactApplicationContext reactContext) {
        super(reactContext);
        // Runs on every construction of the module, so the baseline services are initialised
        // before any bridge method here can be called.
        BaseLineService.advancedInit();
    }

    @Override
    public String getName() {
        return CLASS_NAME;
    }

    @ReactMethod
    public void getCardV3ConfigData(final Promise promise) {
        BaseLineService.getCardV3ConfigData(getReactApplicationContext(), promise);
    }

    @ReactMethod
    public void callApi(final String url, final Promise callback) {
        // Without a current activity nothing is sent, the request is not logged, and the promise
        // is left unsettled.
        if (getCurrentActivity() != null) {
            QYReactLog.d("call api url -> " + url);
            RequestService.callApi(getCurrentActivity(), url, callback);
        }
    }

    @ReactMethod
    public void getBasicApiQueryString(final Promise promise) {
        // A fixed base URL. The common card params are appended to it, and the base plus its "&"
        // is then cut away so that only the params remain. If the decoded result is this uri +
        // "&a=1&b=2", the promise resolves with "a=1&b=2".
        String uri = "http://cards.video.example/views_category/3.0/category_home?&card_v=3.0";
        String baseLayout = RequestService.createCardCommonParams(getReactApplicationContext(), uri);
        if (!TextUtils.isEmpty(baseLayout)) {
            if (promise != null) {
                try {
                    // Decoding happens before the replace, so the prefix match runs on decoded
                    // text and any percent-encoded characters in the params reach JavaScript
                    // decoded.
                    String b = URLDecoder.decode(baseLayout, "utf-8");
                    promise.resolve(b.replace(uri + "&", ""));
                } catch (UnsupportedEncodingException e) {
                    promise.reject("baseLayout", e);
                    e.printStackTrace();
                }
            }
        } else {
            if (promise != null) {
                // TextUtils.isEmpty is true for both null and "", so either result from
                // createCardCommonParams ends here.
                promise.reject("baseLayout", "common params is null");
            }
        }

    }


    @ReactMethod
    public void handleEvent(String event, String actionType, String dataIndex, String eventType, String jsonStr, boolean isCache) {
        // All six arguments are forwarded unchanged. The call is skipped entirely when no activity
        // is current.
        if (getCurrentActivity() != null) {
            QYReactLog.d("handle event -> from cache = " + isCache);
            QYReactLog.d("handle event -> " + jsonStr + " = " + event);
            BaseLineService.handleEvent(getCurrentActivity(), event, actionType, dataIndex, eventType, jsonStr, isCache);
        }
    }


    @ReactMethod
    public void dispatchEvent(String cardId, ReadableMap readableMap) {
        // 事件往下传递统一使用事件manager
        ReactEvent event = new ReactEvent(4);
        // The card id becomes the event's unique id. Unlike QYEventModule.emit, no promise is
        // attached, so JavaScript gets no reply.
        event.setUniqueID(cardId);
        event.setReadableMap(readableMap);
        ReactEventManager.getInstance().emitEvent(event);
    }

    @ReactMethod
    public void sendPageViewPingback(String pingback, boolean isFromCached) {
        if (getCurrentActivity() != null) {
            QYReactLog.d("send page show pingback from cache = " + isFromCached);
            BaseLineService.sendPageViewPingback(getCurrentActivity(), pingback, isFromCached);

            //通知React 页面隐藏loading
            QYReactLog.d("notify reactpage to dismiss loading view!");
            // The current activity is read again because it can detach while sendPageViewPingback
            // runs.
            if (getCurrentActivity() != null) {
                getCurrentActivity().sendBroadcast(new Intent("action.card.loading.dismiss"));
            }
        }
    }


    @ReactMethod
    public void sendCardShowPingback(String json, String key, boolean isFromCached) {
        if (getCurrentActivity() != null) {
            QYReactLog.d("send card show pingback! from cache = " + isFromCached);
            BaseLineService.sendCardShowPingback(getCurrentActivity(), json, key, isFromCached);
        }
    }


    @ReactMethod
    public void reportIssue(String tip, String showToast) {
        if (getCurrentActivity() != null) {
            // The broadcast carries the tip under "issue" and showToast under the CLASS_NAME key,
            // for receivers registered for this action.
            Intent intent = new Intent("action.card.report.issue");
            intent.putExtra("issue", tip);
            intent.putExtra(CLASS_NAME, showToast);
            getCurrentActivity().sendBroadcast(intent);

            QYReactLog.d("notify react page to show error tip!");
        }

    }


    /**
     * 通知前端更新数据
     *
     * @param v         View
     * @param dataIndex 通知更新的数据位置
     */
    public static void notifyDataUpdate(View v, String dataIndex) {
        // Only a QYReactView can receive the event; any other view, or null, is ignored. The map
        // holds the index under "dataIndex".
        if (v instanceof QYReactView) {
            WritableMap map = new WritableNativeMap();
            map.putString(KEY_DATA_INDEX, dataIndex);
            ((QYReactView) v).sendEvent("dataUpdate", map);
        }
    }

    /**
     * 使用正则提取
     */
    private static List<String> extractMessageByRegular(String msg) {
        // Every match found in msg adds one entry with its first and last characters dropped. For
        // example, a five-character match contributes its middle three.
        List<String> list = new ArrayList<String>();
        if (pattern == null) {
            pattern = Pattern.compile("");
        }
        Matcher m = pattern.matcher(msg);
        while (m.find()) {
            list.add(m.group().substring(1, m.group().length() - 1));
        }
        return list;
    }

    /**
     * Parses content and turns contentKey into path segments. All segments except the last are
     * walked, by name through objects and by integer index through arrays. contentValue is then
     * put under the last segment, and the whole re-serialised document is returned. For the
     * segments "data", "0", "title": get("data") gives an array, get(0) gives an object, and
     * put("title", value) is applied. The result is null on a JSON error or when the final
     * container is not an object. A non-numeric segment on an array throws NumberFormatException,
     * which this method does not catch.
     */
    public static String updateJsonValue(String content, String contentKey, String contentValue) {
        String targetStr = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            List<String> keyList = extractMessageByRegular(contentKey);
            int endPosition = keyList.size();
            Object livingKey = jsonObject;
            int index = 0;
            // For an empty key list, endPosition - 1 is -1, so the loop never runs and index stays
            // 0. The check below then fails and null is returned.
            for (; index < endPosition - 1; index++) {
                String key = keyList.get(index).replaceAll("", "");
                if (livingKey instanceof JSONObject) {
                    livingKey = ((JSONObject) livingKey).get(key);
                } else if (livingKey instanceof JSONArray) {
                    livingKey = ((JSONArray) livingKey).get(Integer.parseInt(key));
                } else {
                    // Once a non-container value is reached, livingKey stays null for the rest of
                    // the walk, so the final instanceof check fails.
                    livingKey = null;
                }
            }
            if (livingKey instanceof JSONObject && index == endPosition - 1) {
                String key = keyList.get(endPosition - 1).replaceAll("", "");
                ((JSONObject) livingKey).put(key, contentValue);
                // livingKey points into the same tree as jsonObject, so serialising the root
                // includes the nested put.
                targetStr = jsonObject.toString();
            }
        } catch (JSONException e) {
            // A missing key in get() or content that cannot be parsed is only logged, and null is
            // returned.
            QYReactLog.e(e.getMessage());
        }
        return targetStr;
    }

}
