package com.velreren.papaqi.userpage.api;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.api.RequestHelper;
import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.userpage.entity.UserFullInfoEntity;
import com.velreren.papaqi.userpage.entity.UserInfoEntity;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONObject;
import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/** A user's page data, and following or unfollowing a user. Requests carry the caller's tag. */
public class UserPageApi {

    public static void requestUserInfo(String uid, String tag, ResponseCallback callback) {
        RequestHelper.get(ApiUrls.getUserFullInfoUrl(), uidParams(uid), tag, new UserFullInfoParser(), callback);
    }

    /** Answers the new follow type (1 not followed, 2 following, 3 each other). */
    public static void follow(String uid, String tag, ResponseCallback callback) {
        RequestHelper.post(ApiUrls.getFollowUrl(), uidParams(uid), tag, new FollowParser(), callback);
    }

    public static void unfollow(String uid, String tag, ResponseCallback callback) {
        RequestHelper.post(ApiUrls.getCancelFollowUrl(), uidParams(uid), tag, new FollowParser(), callback);
    }

    private static Map<String, String> uidParams(String uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        return params;
    }

    static class FollowParser extends BaseParser<Integer> {
        @Override
        public Integer parseBody(JSONObject object) {
            return object == null ? 0 : JsonUtils.getInt(object, "followType");
        }
    }

    static class UserFullInfoParser extends BaseParser<UserFullInfoEntity> {
        @Override
        public UserFullInfoEntity parseBody(JSONObject object) {
            if (object == null) {
                return null;
            }
            UserFullInfoEntity entity = new UserFullInfoEntity();
            JSONObject userJson = JsonUtils.getJSONObject(object, "user");
            UserInfoEntity user = new UserInfoEntity();
            user.setUid(JsonUtils.getLong(userJson, "uid"));
            user.setNickName(JsonUtils.getString(userJson, "nickname"));
            user.setIcon(JsonUtils.getString(userJson, "icon"));
            user.setGender(JsonUtils.getInt(userJson, "gender"));
            user.setSelfIntro(JsonUtils.getString(userJson, "selfIntro"));
            entity.setUser(user);
            entity.setFollowType(JsonUtils.getInt(object, "followType"));
            entity.setFollowingCount(JsonUtils.getLong(object, "followingCount"));
            entity.setFollowerCount(JsonUtils.getLong(object, "followerCount"));
            entity.setLikedCount(JsonUtils.getLong(object, "likedCount"));
            entity.setFeedCounts(JsonUtils.getLong(object, "feedCounts"));
            entity.setLikeCount(JsonUtils.getLong(object, "likeCount"));
            return entity;
        }
    }
}
