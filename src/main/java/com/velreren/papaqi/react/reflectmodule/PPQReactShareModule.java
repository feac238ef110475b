/*
 * Builds a topic share dialog from the JSON arguments. The dialog takes the tag id as a string,
 * the tag name, title, description, image URL and share URL, with the share kind fixed to
 * "webpage". The promise resolves with null once the dialog object is constructed.
 */
package com.velreren.papaqi.react.reflectmodule;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.velreren.papaqi.share.ui.dialog.ShareEntryDialog;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONObject;

public class PPQReactShareModule  {

    public static void shareTopicDetail(Activity activity, JSONObject jsonObject, Promise promise) {
        if (activity == null || jsonObject == null) {
            return;
        }
        long tagId = JsonUtils.getLong(jsonObject, "tagId");
        String tagName = JsonUtils.getString(jsonObject, "tagName");
        String title = JsonUtils.getString(jsonObject, "title");
        String desc = JsonUtils.getString(jsonObject, "desc");
        String imageUrl = JsonUtils.getString(jsonObject, "imageUrl");
        String shareUrl = JsonUtils.getString(jsonObject, "shareUrl");
        ShareEntryDialog shareEntryDialog  = new ShareEntryDialog(activity, tagId + "", tagName, title,
                desc, imageUrl, shareUrl, "webpage");
        promise.resolve(null);
    }
}
