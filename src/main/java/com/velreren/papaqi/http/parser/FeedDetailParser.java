/*
 * Turns a single feed JSON object into a FeedDetailEntity and wraps it as the only item of a
 * ResponseListEntity, which parseBody returns to the BaseParser caller. parseFeedDetail copies the
 * scalar fields one by one through JsonUtils, builds lists for tag names and hash tags, and builds
 * a MaterialRes from the nested material object. For the video-related arrays (videoUrls,
 * resolutions, durations, videos) only the first element is read, and later elements are ignored.
 * Nested arrays and objects that are absent or empty leave the matching entity fields unset rather
 * than set to empty values.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.HashTag;
import com.velreren.papaqi.http.entity.MaterialRes;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.JsonUtils;
import com.velreren.papaqi.utils.NumberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedDetailParser extends BaseParser {
    /**
     * Log tag taken from the class name, used when the content is missing.
     */
    private static final String TAG = FeedDetailParser.class.getSimpleName();

    @Override
    public Object parseBody(final JSONObject content) {
        // Delegates so that callers who know the concrete type can call parseFeedDetailList
        // directly and get the typed result instead of Object.
        return parseFeedDetailList(content);
    }

    /**
     * 解析单个泡泡详情
     */
    public ResponseListEntity<FeedDetailEntity> parseFeedDetailList(final JSONObject content) {
        // Created before the null check so the method never returns null; on null content the data
        // list is simply never set.
        ResponseListEntity<FeedDetailEntity> feedDetailResponseList = new ResponseListEntity<FeedDetailEntity>();
        if (content != null) {
            ArrayList<FeedDetailEntity> feedDetailList = new ArrayList<FeedDetailEntity>();
            FeedDetailEntity feedDetail = parseFeedDetail(content);
            // The list always holds exactly one entry, because the response carries one feed
            // rather than an array of them.
            feedDetailList.add(feedDetail);
            feedDetailResponseList.setDataList(feedDetailList);

        } else {
            AppLogger.logVerbose(TAG, "content == null");
        }

        return feedDetailResponseList;
    }

    /**
     * Expects non-null content, which parseFeedDetailList checks before calling; any other caller
     * must check it first.
     */
    public FeedDetailEntity parseFeedDetail(final JSONObject content) {
        FeedDetailEntity fd = new FeedDetailEntity();

        fd.setFeedId(JsonUtils.getLong(content, "feedId"));
        fd.setFid(JsonUtils.getString(content, "fid"));
        fd.setDataType(JsonUtils.getInt(content, "dataType"));
        fd.setStatus(JsonUtils.getInt(content, "status"));
        fd.setDescription(JsonUtils.getString(content, "description"));
        fd.setReleaseDate(JsonUtils.getLong(content, "releaseDate"));
        fd.setModifyDate(JsonUtils.getLong(content, "modifyDate"));
        fd.setMaterialId(JsonUtils.getLong(content, "mid"));
        fd.setRecommendIndex(JsonUtils.getString(content, "recommendIndex"));
        fd.setRecommendDescription(JsonUtils.getString(content,
                "recommendDescription"));

        JSONArray tagNames = JsonUtils.getJSONArray(content, "tagNames");
        // The null and length check skips building a list when the array is absent or empty,
        // leaving tagNames unset.
        if (tagNames != null && tagNames.length() > 0) {
            ArrayList<String> tagNameList = new ArrayList<String>();
            for (int i = 0, count = tagNames.length(); i < count; i++) {
                // String.valueOf turns a null element into the text "null" and a number into its
                // decimal form, so every entry becomes a string.
                tagNameList.add(String.valueOf(JsonUtils.getObject(tagNames, i)));
            }
            fd.setTagNames(tagNameList);
        }

        JSONArray hashTags = JsonUtils.getJSONArray(content, "hashTags");
        if (hashTags != null && hashTags.length() > 0) {
            ArrayList<HashTag> hashTagList = new ArrayList<HashTag>();
            for (int i = 0, count = hashTags.length(); i < count; i++) {
                HashTag hashTag = new HashTag();
                JSONObject tagObj = JsonUtils.getJSONObject(hashTags, i);
                // Elements for which no object comes back are skipped, so the hash tag list can be
                // shorter than the array.
                if (tagObj != null) {
                    hashTag.setId(JsonUtils.getString(tagObj, "id"));
                    hashTag.setName(JsonUtils.getString(tagObj, "name"));
                    hashTagList.add(hashTag);
                }
            }
            fd.setHashTags(hashTagList);
        }

        JSONObject material = JsonUtils.getJSONObject(content, "material");
        if (material != null) {
            MaterialRes res = new MaterialRes();
            res.setResourceId(JsonUtils.getString(material, "id"));
            res.setResourceUrl(JsonUtils.getString(material, "name"));
            res.setResourceText(JsonUtils.getString(material, "url"));
            fd.setMaterialRes(res);
        }

        fd.setSourceType(JsonUtils.getString(content, "sourceType"));
        fd.setExtendType(JsonUtils.getString(content, "extendType"));
        fd.setSize(JsonUtils.getString(content, "size"));
        fd.setGif(JsonUtils.getInt(content, "isGif"));

        fd.setCommentCount(JsonUtils.getLong(content, "commentCount"));
        fd.setLikeCount(JsonUtils.getLong(content, "likeCount"));
        // Only the value 1 marks the feed as liked; any other number reads as not liked.
        fd.setLike(JsonUtils.getInt(content, "like") == 1);
        fd.setSharedCount(JsonUtils.getLong(content, "sharedCount"));
        fd.setPrivate(JsonUtils.getInt(content, "isPrivate"));
        fd.setCounts(JsonUtils.getLong(content, "counts"));
        fd.setNotice(JsonUtils.getLong(content, "notice"));
        fd.setRecTag(JsonUtils.getInt(content, "recTag"));
        fd.setBlockStatus(JsonUtils.getInt(content, "blockStatus"));
        fd.setShareUrl(JsonUtils.getString(content, "shareUrl"));
        // Defaults to false when the key is absent.
        fd.setUserJoin(JsonUtils.getBoolean(content, "userJoin", false));

        fd.setSnsTime(JsonUtils.getLong(content, "snsTime"));
        fd.setFeedTitle(JsonUtils.getString(content, "feedTitle"));
        fd.setAuthorCreated(JsonUtils.getInt(content, "isAuthorCreated"));
        fd.setAuthorCommented(JsonUtils.getInt(content, "isAuthorCommented"));
        fd.setRecommendStyle(JsonUtils.getInt(content, "adminFlag"));

        fd.setUid(JsonUtils.getLong(content, "uid"));
        fd.setUserType(JsonUtils.getInt(content, "userType"));
        fd.setUserIcon(JsonUtils.getString(content, "icon"));
        fd.setUserName(JsonUtils.getString(content, "name"));
        fd.setUserIsVip(JsonUtils.getInt(content, "isVip"));
        fd.setFollow(JsonUtils.getInt(content, "follow"));

        JSONArray mediaUrls = JsonUtils.getJSONArray(content, "videoUrls");
        if (mediaUrls != null && mediaUrls.length() > 0) {
            // Only the first URL is kept, which matches the first-element reads of resolutions,
            // durations and videos below.
            fd.setVideoUrl(String.valueOf(JsonUtils.getObject(mediaUrls, 0)));
        }

        JSONArray resolutions = JsonUtils.getJSONArray(content, "resolutions");
        if (resolutions != null && resolutions.length() > 0) {
            // resolution is given as "width_height"
            String[] strs = String.valueOf(JsonUtils.getObject(resolutions, 0)).split("_");
            // For example, "720_1280" splits into width 720 and height 1280.
            fd.setVideoWidth(NumberUtils.parseInt(strs[0]));
            fd.setVideoHeight(NumberUtils.parseInt(strs[1]));
        }

        JSONArray durations = JsonUtils.getJSONArray(content, "durations");
        if (durations != null && durations.length() > 0) {
            // The first duration is turned into text and then parsed by NumberUtils, so both
            // numeric and string JSON values go through the same path.
            fd.setDuration(NumberUtils.parseLong(String.valueOf(JsonUtils.getObject(durations, 0))));
        }

        JSONArray videos = JsonUtils.getJSONArray(content, "videos");
        if (videos != null && videos.length() > 0) {
            // All the video fields below come from this first object only.
            JSONObject video = JsonUtils.getJSONObject(videos, 0);
            fd.setTvId(JsonUtils.getLong(video, "tvId"));
            fd.setVid(JsonUtils.getString(video, "vid"));
            fd.setTvTitle(JsonUtils.getString(video, "tvTitle"));
            fd.setThumbnail(JsonUtils.getString(video, "thumbnail"));
            fd.setFirstFrameThumbnail(JsonUtils.getString(video, "firstFrameThumbnail"));
            fd.setThumbnail480x640(JsonUtils.getString(video, "thumbnail_480_640"));
            fd.setThumbnail300x300(JsonUtils.getString(video, "thumbnail_300_300"));
            fd.setExtraData(JsonUtils.getString(video, "waterMarkingUrl"));
            fd.setGifCover(JsonUtils.getString(video, "gifCover"));
            // fluency sits one level deeper, inside the video's dataSize object.
            fd.setDataSizeFluency(JsonUtils.getInt(JsonUtils.getJSONObject(video, "dataSize"), "fluency"));
        }

        return fd;
    }
}
