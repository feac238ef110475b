/*
 * Static handlers sharing one shape (Activity, JSON arguments, React Native Promise) that drive
 * page-level UI and shared state for a React page. They cover the loading dialog, toasts, the
 * stored login time, a publish switch read from cloud control, a tip anchored to a view tag, and
 * follow-state notifications. registObserver and removeObserver flip watch flags on the
 * PPQBaseReactActivity for one of three notification keys, while postNotification turns two keys
 * into DataReactEvents posted on DataEventBus. The handlers cast the activity to QYReactActivity
 * or PPQBaseReactActivity, so the page must be hosted in one of those.
 */
package com.velreren.papaqi.react.reflectmodule;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.react.PPQBaseReactActivity;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.qyreact.container.activity.QYReactActivity;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.json.JSONObject;

public class PPQReactCommonModule {


    /**
     * Hide and show both delegate to the QYReactActivity's dialog; a null activity makes either
     * call a no-op, and the JSON arguments are not read.
     */
    public static void hidePageLoading(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity != null) {
            ((QYReactActivity) activity).dismissDialog();

        }
    }

    public static void showPageLoading(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity != null) {
            ((QYReactActivity) activity).showDialog();
        }
    }

    public static void showToast(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity != null && jsonObject != null) {
            // optString yields an empty string when "msg" is absent, so an empty toast is shown
            // rather than an error raised.
            String msg = jsonObject.optString("msg");
            com.velreren.papaqi.utils.ToastUtils.showToast(activity, msg, Toast.LENGTH_SHORT);
        }
    }

    public static void getLoginTimestamp(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null) {
            promise.reject("");
            return;
        }
        WritableMap map = Arguments.createMap();
        // The stored login time is turned into a string and returned to JS under "timestamp" in a
        // map.
        String timestamp =  String.valueOf(AppPrefs.getLoginTime(activity));
        map.putString("timestamp", timestamp);
        promise.resolve(map);
    }

    public static void registObserver(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null || jsonObject == null) {
            promise.reject("");
            return;
        }
        String keyChoose = jsonObject.optString("key");
        // Only these three keys set a watch flag; any other key, including the empty string
        // optString gives for a missing "key", changes nothing but still resolves.
        switch (keyChoose) {
            case "kPPQFollowStateNotifination":
                ((PPQBaseReactActivity)activity).watchFollowState = true;
                break;
            case "kPPQFollowMaterialStateNotifination":
                ((PPQBaseReactActivity)activity).watchFollowMaterial = true;
                break;
            case "kPPQFollowTagStateNotifination":
                ((PPQBaseReactActivity)activity).watchFollowTag = true;
                break;
        }
        promise.resolve(null);
    }

    public static void removeObserver(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null || jsonObject == null) {
            promise.reject("");
            return;
        }
        String keyChoose = jsonObject.optString("key");
        // Mirrors registObserver: the same three keys clear the flags it sets, and any other key
        // still resolves.
        switch (keyChoose) {
            case "kPPQFollowStateNotifination":
                ((PPQBaseReactActivity)activity).watchFollowState = false;
                break;
            case "kPPQFollowMaterialStateNotifination":
                ((PPQBaseReactActivity)activity).watchFollowMaterial = false;
                break;
            case "kPPQFollowTagStateNotifination":
                ((PPQBaseReactActivity)activity).watchFollowTag = false;
                break;
        }
        promise.resolve(null);
    }

    public static void postNotification(Activity activity, JSONObject jsonObject, Promise promise) {
        String name = jsonObject.optString("name", "");
        JSONObject params = jsonObject.optJSONObject("params");
        // Names without a case here post nothing and just resolve.
        switch (name) {
            case "kPPQFollowStateNotifination":
                // Event "fol_or" carries a two-element long array: [0] is the user id and [1] the
                // follow type. Both params must be decimal integer strings, since Long.valueOf
                // throws NumberFormatException on anything else, including the empty string from a
                // missing key.
                DataReactEvent<long[]> followEvent = new DataReactEvent<>("fol_or");
                String uid = params.optString("userID");
                String followType = params.optString("followType");
                long[] data = new long[2];
                data[0] = Long.valueOf(uid);
                data[1] = Long.valueOf(followType);
                followEvent.setData(data);
                DataEventBus.post(followEvent);
                break;
            case "kPPQFollowTagStateNotifination":
                // Event "fol_topic_or" carries a Bundle with hasFollow, defaulting to 0, and id,
                // defaulting to an empty string.
                DataReactEvent<Bundle> followEvent1 = new DataReactEvent<>("fol_topic_or");
                Bundle data1 = new Bundle();
                data1.putInt("hasFollow", params.optInt("hasFollow", 0));
                data1.putString("id", params.optString("id", ""));
                followEvent1.setData(data1);
                DataEventBus.post(followEvent1);
                break;
        }
        promise.resolve(null);
    }

    public static void getPublishState(Activity activity, JSONObject jsonObject, Promise promise) {
        WritableMap map = Arguments.createMap();
        boolean canPublish = true;
        // Publishing is blocked only when cloud control is on and its entity reports disabled. On
        // with the entity disabled gives canPublish false; off gives true whatever the entity
        // says.
        if (CloudControlHolder.getEnabled()) {
            if (!CloudControlHolder.entity.getEnabled()) {
                canPublish = false;
            }
        }
        map.putBoolean("canPublish", canPublish);
        promise.resolve(map);
    }

    public static void showArrowToast(Activity activity, JSONObject jsonObject, Promise promise) {
        if (jsonObject == null || activity == null) {
            promise.reject("");
            return;
        }
        // viewTag falls back to -1 when absent and is handed, with the message, to the activity's
        // showTipAtView.
        int viewTag = jsonObject.optInt("viewTag", -1);
        String msg = jsonObject.optString("msg");
        ((PPQBaseReactActivity)activity).showTipAtView(viewTag, msg);
        promise.resolve(null);
    }
}
