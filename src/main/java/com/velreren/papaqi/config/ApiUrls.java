/*
 * Holds the backend host names and builds endpoint addresses from them, all as mutable static
 * state shared by the process. Hosts start from debug-or-release defaults. A local server override
 * can then point every host at one address, and setTestMode recomputes part of the defaults before
 * reapplying that override. Each getter returns host plus path with no scheme, so callers must
 * combine it with PROTOCOL themselves.
 */
package com.velreren.papaqi.config;

import com.velreren.papaqi.utils.AppLogger;

public class ApiUrls {
    /**
     * Taken from the build type at class load; setTestMode can change it later.
     */
    public static boolean IS_TEST_ENV = AppLogger.isDebugBuild();
    /**
     * Only the scheme, ending in "://"; the getters never include it.
     */
    public static String PROTOCOL = IS_TEST_ENV ? "http://" : "https://";

    private static String apiHost = "main.backend.example";
    private static String openApiHost = IS_TEST_ENV ? "staging.gateway.example" : "gateway.backend.example";
    /**
     * The test value carries a path prefix, so getUpgradeInitUrl appends its path after that
     * prefix rather than at the host root.
     */
    private static String controlHost = IS_TEST_ENV ? "203.0.113.10/control/3.0" : "updates.backend.example";
    private static String cacheHost = "media.backend.example";

    /**
     * One server on this machine for every host, e.g. "127.0.0.1:8080" over plain http: the
     * system property "ppq.api.host" at class load, or setServerHost. setTestMode keeps it.
     */
    private static String serverHost = System.getProperty("ppq.api.host");

    static {
        // Java runs static initializers in textual order, so this runs after every field
        // initializer above; placed earlier, the defaults would overwrite the override.
        setServerHost(serverHost);
    }

    /**
     * Records the value even when null, so setTestMode reapplies whatever was set last.
     */
    public static void setServerHost(String host) {
        serverHost = host;
        if (host != null) {
            PROTOCOL = "http://";
            apiHost = openApiHost = controlHost = cacheHost = host;
        }
    }

    /**
     * Recomputes the scheme, apiHost and openApiHost for the given mode, while controlHost and
     * cacheHost keep their current values. The final setServerHost call must stay last so that a
     * set override still wins over the mode defaults.
     */
    public static void setTestMode(boolean isTest) {
        IS_TEST_ENV = isTest;
        PROTOCOL = IS_TEST_ENV ? "http://" : "https://";
        apiHost = IS_TEST_ENV ? "10.153.171.74" : "main.backend.example";
        openApiHost = IS_TEST_ENV ? "staging.gateway.example" : "gateway.backend.example";
        setServerHost(serverHost);
    }

    /**
     * Bare host without scheme. The endpoint getters below read the same field at call time, so
     * they follow any later host change.
     */
    public static String getApiHost() { return apiHost; }

    public static String getFeedPublishUrl() { return apiHost + "/feed/ew/publish"; }

    public static String getMaterialPublishVideoUrl() { return apiHost + "/v1/material/publish/ew/video"; }

    public static String getMaterialPublishQipuIdVideoUrl() { return apiHost + "/v1/material/publish/ew/qipuId/video"; }

    /**
     * The only endpoint built on openApiHost rather than apiHost.
     */
    public static String getPersonAuthorizeUrl() { return openApiHost + "/api/person/authorize"; }

    public static String getHotMaterialsUrl() { return apiHost + "/material/getHotMaterials"; }

    public static String getAllCategoriesUrl() { return apiHost + "/material/category/getAllCategories"; }

    public static String getMaterialsByCategoryIdUrl() { return apiHost + "/material/getMaterialsByCategoryId"; }

    public static String getHotMaterialFeedsUrl() { return apiHost + "/v1/feed/get_hot_material_feeds"; }

    public static String getHotTagFeedsUrl() { return apiHost + "/v1/feed/get_hot_tag_feeds"; }

    public static String getMaterialDetailUrl() { return apiHost + "/material/hashtag/getMaterialDetail"; }

    public static String getFollowFeedsUrl() { return apiHost + "/feed/get_follow_feeds"; }

    public static String getRecomFeedsUrl() { return apiHost + "/feed/get_recom_feeds"; }

    public static String getFeedDetailUrl() { return apiHost + "/feed/get_feed_detail"; }

    public static String getDeleteFeedUrl() { return apiHost+ "/feed/ew/delete"; }

    public static String getUserFeedsUrl() { return apiHost + "/feed/get_user_feeds"; }

    public static String getLikeFeedsUrl() { return apiHost +"/feed/get_like_feeds"; }

    public static String getUserFullInfoUrl() { return apiHost + "/user/userFullInfo"; }

    public static String getFollowUrl() { return apiHost + "/sns/follow/ew/follow"; }

    public static String getCancelFollowUrl() { return  apiHost + "/sns/follow/ew/cancelFollow"; }

    public static String getMetadataControlUrl() { return apiHost + "/v1/metadata/control"; }

    public static String getSquareInfoUrl() { return apiHost + "/material/hashtag/getSquareInfo"; }

    public static String getLikeUrl() { return apiHost + "/sns/like/ew/like"; }

    public static String getCancelLikeUrl() { return apiHost + "/sns/like/ew/cancelLike"; }

    public static String getCommentsUrl() { return apiHost + "/sns/comment/getComments"; }

    public static String getCommentEventsUrl() { return apiHost + "/message/get_comment_events"; }

    public static String getPublishCommentUrl() { return apiHost + "/sns/comment/ew/publish"; }

    public static String getDeleteCommentUrl() { return apiHost + "/sns/comment/ew/delete"; }

    public static String getLikeCommentUrl() { return apiHost + "/sns/comment/ew/like"; }

    public static String getCancelLikeCommentUrl() { return  apiHost + "/sns/comment/ew/cancelLike"; }

    public static String getReportCommentUrl() { return apiHost + "/sns/comment/ew/report"; }

    public static String getReportFeedUrl() { return apiHost + "/feed/ew/report"; }

    public static String getFeedSearchUrl() { return apiHost + "/feed/search"; }

    public static String getUserSearchUrl() { return apiHost + "/user/search"; }

    public static String getSearchVideosUrl() { return apiHost + "/v1/material/publish/r/searchVideos"; }

    public static String getAutoRecommendUrl() { return apiHost + "/material/hashtag/getAutoRecommend"; }

    public static String getAutoSuggestionUrl() { return apiHost + "/material/hashtag/getAutoSuggestion"; }

    public static String getAddHashtagUrl() { return apiHost + "/material/hashtag/addHashtag"; }

    public static String getInitialLoginUrl() { return apiHost + "/user/ew/initialLogin"; }

    public static String getCommonConfigUrl() { return apiHost + "/metadata/config/common"; }

    public static String getContentFollowUrl() { return apiHost + "/sns/contentFollow/ew/follow"; }

    public static String getCancelContentFollowUrl() { return apiHost + "/sns/contentFollow/ew/cancelFollow"; }

    public static String getRecordLogUrl() { return apiHost + "/user/ew/recordLog"; }

    /**
     * The only getter built on controlHost.
     */
    public static String getUpgradeInitUrl() { return controlHost + "/upgrade/1.0/init"; }

    /**
     * Returns the media host itself with no path added.
     */
    public static String getCacheHost() { return cacheHost; }
}
