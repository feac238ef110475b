/*
 * Static navigation handlers of the same (Activity, JSON arguments, Promise) shape. Each reads
 * identifiers from the JSON, packs them into a Bundle, Intent or entity, and opens a screen
 * through PageNavigator, LoginManager or a direct startActivity. Most check the activity and
 * arguments first and reject with an empty message when either is null. After the launch call the
 * promise resolves with null, so JS learns only that the handler returned, not that a screen
 * opened. back ends the current page and can hand a result Intent to the caller.
 */
package com.velreren.papaqi.react.reflectmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Promise;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.http.entity.BaseLineVideoInfoEntity;
import com.velreren.papaqi.http.parser.FeedDetailParser;
import com.velreren.papaqi.login.account.LoginManager;
import com.velreren.papaqi.material.http.entity.ReactionMaterialEntity;
import com.velreren.papaqi.react.PPQBaseReactActivity;
import com.velreren.papaqi.react.ReactBridgeUtils;
import com.velreren.papaqi.utils.JsonUtils;
import com.velreren.papaqi.utils.PageNavigator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPQReactRedirectModule {

    /**
     * Converts the whole JSON argument object into a Bundle and opens it in PPQBaseReactActivity.
     */
    public static void jumpRNPage(Activity activity, JSONObject jsonObject, Promise promise) {
        if (jsonObject == null || activity == null) {
            if (promise != null) {
                promise.reject("");
            }
            return;
        }
        Bundle bundle = ReactBridgeUtils.jsonToBundle(jsonObject);
        PPQBaseReactActivity.startReactPage(bundle, activity, PPQBaseReactActivity.class, 1);
        promise.resolve(null);
    }

    /**
     * Bundle overload for callers that already hold a Bundle; unlike the JSON form, it accepts a
     * null promise on every path.
     */
    public static void jumpRNPage(Activity activity, Bundle bundle, Promise promise) {
        if (bundle == null || activity == null) {
            if (promise != null) {
                promise.reject("");
            }
            return;
        }

        PPQBaseReactActivity.startReactPage(bundle, activity, PPQBaseReactActivity.class, 1);
        if (promise != null) {
            promise.resolve(null);
        }
    }

    public static void back(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null) {
            promise.reject("");
            return;
        }
        // optJSONObject returns null when "result" is missing or not an object. Only a JSON object
        // there sets RESULT_OK with an Intent built from it and then finishes; otherwise the page
        // goes through onBackPressed and the activity's usual back handling.
        if (jsonObject != null && jsonObject.optJSONObject("result") != null) {
            activity.setResult(Activity.RESULT_OK, ReactBridgeUtils.jsonToIntent(jsonObject.optJSONObject("result")));
            activity.finish();
        } else {
            activity.onBackPressed();

        }
        promise.resolve(null);
    }


    public static void jumpProfileHome(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null || jsonObject == null) {
            promise.reject("");
            return;
        }
        // optLong gives 0 for a missing or non-numeric uid, and the number is passed on as a
        // decimal string, so 123 becomes "123".
        long _uid = jsonObject.optLong("uid");
        PageNavigator.openUserPage(activity, false, _uid + "", "from_source_rn_page");
        promise.resolve(null);
    }

    public static void jumpFeedDetail(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null || jsonObject == null) {
            promise.reject("");
            return;
        }
        // optInt defaults to 0, so a missing bizType opens the single-feed page; values other than
        // 0 and 1 open nothing but still resolve.
        long bizType = jsonObject.optInt("bizType");
        if (bizType == 0) {
            String feedId = jsonObject.optString("feedId");
            Bundle bundle = new Bundle();
            bundle.putString("key_page_type", "single_feed_page");
            bundle.putString("key_feed_id", feedId);
            PageNavigator.openFeedList((Context) activity, bundle);
        } else if (bizType == 1) { //话题
            Bundle data = new Bundle();
            long tagId = jsonObject.optLong("tagId");
            String tagName = jsonObject.optString("tagName");
            String feedList = jsonObject.optString("feedList");
            int index = jsonObject.optInt("index");
            data.putLong("key_tag_id", tagId);
            data.putString("key_tag_name", tagName);
            // The topic list opens with a page size of 15, starting at the given index.
            data.putInt("key_page_size", 15);
            data.putInt("key_play_index", index);
            data.putBoolean("topic_or_material", true);
            ArrayList feedEntities = new ArrayList<>();
            // feedList arrives as a JSON array encoded in a string. An empty or malformed string
            // throws JSONException, which is caught; the list stays empty, so key_feed_entities is
            // left out and the page opens with only the tag data.
            try {
                JSONArray array = new JSONArray(feedList);

                if (array != null && array.length() > 0) {
                    JSONObject jsonObjectTmp = null;
                    FeedDetailParser parser = null;
                    for (int i = 0; i < array.length(); i++) {
                        jsonObjectTmp = JsonUtils.getJSONObject(array, i);
                        // Each element is parsed by its own FeedDetailParser into one entry of the
                        // parcelable list.
                        parser = new FeedDetailParser();
                        feedEntities.add(parser.parseFeedDetail(jsonObjectTmp));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (feedEntities.size() > 0) {
                data.putParcelableArrayList("key_feed_entities", feedEntities);
            }
            data.putString("key_page_type", "material_tag_page");
            PageNavigator.openFeedList((Context) activity, data);
        }
        promise.resolve(null);
    }

    public static void jumpMaterialList(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null || jsonObject == null) {
            promise.reject("");
            return;
        }
        int bizType = JsonUtils.getInt(jsonObject, "bizType");
        long tagId = JsonUtils.getLong(jsonObject, "tagId");
        String tagName = JsonUtils.getString(jsonObject, "tagName");
        // tagId is handed over as a string, built by appending it to an empty string.
        PageNavigator.openMaterialSelectWithHashTag(activity, bizType, tagId + "", tagName);
        promise.resolve(null);
    }

    public static void jumpCapture(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null || jsonObject == null) {
            promise.reject("");
            return;
        }
        String tagId = JsonUtils.getString(jsonObject, "tagId");
        String tagName = JsonUtils.getString(jsonObject, "tagName");
        // material is itself a JSON object serialized into a string and must be parsed separately.
        // If parsing fails, the stack trace is printed, no page opens, and the promise still
        // resolves.
        String materialStr = JsonUtils.getString(jsonObject, "material");
        try {
            JSONObject material = new JSONObject(materialStr);
            ReactionMaterialEntity reactionMaterialEntity = new ReactionMaterialEntity();
            // JSON keys are copied into setters with different names: picUrl into desc, videoUrl
            // into coverUrl, videoFileSize into count, videoDuration into level and qipuId into
            // updateTime. Changing any pairing changes what the capture bundle carries.
            reactionMaterialEntity.setId(JsonUtils.getLong(material, "materialId"));
            reactionMaterialEntity.setDesc(JsonUtils.getString(material, "picUrl"));
            reactionMaterialEntity.setName(JsonUtils.getString(material, "materialName"));
            reactionMaterialEntity.setCoverUrl(JsonUtils.getString(material, "videoUrl"));
            reactionMaterialEntity.setCount(JsonUtils.getInt(material, "videoFileSize"));
            reactionMaterialEntity.setLevel(JsonUtils.getInt(material, "videoDuration"));
            reactionMaterialEntity.setUpdateTime(JsonUtils.getLong(material, "qipuId"));

            Bundle bundle = new Bundle();
            bundle.putParcelable("reactionMaterialEntityKey", reactionMaterialEntity);
            bundle.putString("hash_tag_id_key", tagId);
            bundle.putString("hash_tag_name_key", tagName);
            PageNavigator.openReactionCaptureWithBundle((Context) activity, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        promise.resolve(null);
    }

    public static void jumpMaterialDetial(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null || jsonObject == null) {
            promise.reject("");
            return;
        }
        long materialId = JsonUtils.getLong(jsonObject, "materialId");

        // The material id goes out as a decimal string together with the "from_hash" source label.
        PageNavigator.openMaterialWorksLibraryFromPage(activity, String.valueOf(materialId), "from_hash");
        promise.resolve(null);
    }

    public static void jumpBaselineVideo(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null || jsonObject == null) {
            promise.reject("");
            return;
        }
        BaseLineVideoInfoEntity entity = new BaseLineVideoInfoEntity();
        // The fields are read from the nested "baselineVideoVo" object, not from the top level of
        // the arguments.
        JSONObject baseLineObject = JsonUtils.getJSONObject(jsonObject, "baselineVideoVo");
        entity.setId(JsonUtils.getLong(baseLineObject, "id"));
        entity.setFatherId(JsonUtils.getLong(baseLineObject, "father_id"));
        entity.setProperTitle(JsonUtils.getString(baseLineObject, "proper_title"));
        entity.setPicUrl(JsonUtils.getString(baseLineObject, "picUrl"));
        entity.setPcwUrl(JsonUtils.getString(baseLineObject, "pcw_url"));
        PageNavigator.goToBaseLinePlayPage(activity, entity);
        promise.resolve(null);
    }

    public static void jumpLogin(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null) {
            promise.reject("");
            return;
        }
        // Login is started with a null second argument, and the promise resolves as soon as login
        // returns.
        LoginManager.login(activity, null);
        promise.resolve(null);
    }


    public static void jumpHome(Activity activity, JSONObject jsonObject, Promise promise) {
        // Opens PPQHomeActivity through an explicit Intent with itemExtraKey set to 0.
        Intent intent = new Intent();
        intent.setClass(activity, PPQHomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(PPQHomeActivity.itemExtraKey, 0);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        promise.resolve(null);
    }
}
