/*
 * Exposes each app setting as a pair of static getter and setter methods over one named preference
 * file. All reads and writes go through the inherited BasePrefs helpers on a single instance that
 * is created when the class loads. A getter and its setter are linked only by sharing a literal
 * key string, so both must spell the key identically. isWatchFullScreen and
 * isWatchFullScreenEnabled read the same key. Most methods take the caller's Context, while the
 * later ones use the application instance instead. When a key is absent or the context is null,
 * getters return their default and setters do nothing.
 */
package com.velreren.papaqi.utils.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.utils.TimeUtils;

import java.util.LinkedList;

public class AppPrefs extends BasePrefs {


    /**
     * Created at class load with a fixed file name, so every static accessor below reads and
     * writes the same preference file rather than the default one BasePrefs would pick for an
     * empty name.
     */
    private static AppPrefs instance = new AppPrefs("ppq_share_pref");

    /**
     * Private, so the instance field above is the only AppPrefs object and every accessor shares
     * its file name.
     */
    private AppPrefs(String prefName) {
        super(prefName);
    }

    /**
     * Returns the shared instance, for callers that need BasePrefs operations not wrapped by a
     * static method here.
     */
    public static AppPrefs getInstance() {
        return instance;
    }

    /**
     * A result of 0 means nothing was stored or the context was null, so it cannot be told apart
     * from a real measured width of 0.
     */
    public static int getScreenWidth(Context context) {
        return getInstance().getInt(context, "screen_width", 0);
    }

    public static void setScreenWidth(Context context, int width) {
        getInstance().putInt(context, "screen_width", width);
    }

    public static int getScreenHeight(Context context) {
        return getInstance().getInt(context, "screen_height", 0);
    }

    public static void setScreenHeight(Context context, int height) {
        getInstance().putInt(context, "screen_height", height);
    }

    public static boolean isReactionUsed(Context context) {
        return getInstance().getBoolean(context, "reaction_uesed_flag", false);
    }

    public static void setReactionUsed(Context context, boolean hasUsed) {
        getInstance().putBoolean(context, "reaction_uesed_flag", hasUsed);
    }

    public static void setProtocolStatus(Context context, boolean agreed) {
        getInstance().putBoolean(context, "protocol_status", agreed);
    }

    public static boolean isProtocolStatus(Context context) {
        return getInstance().getBoolean(context, "protocol_status",
                false);
    }

    public static boolean isWatchFullScreen(Context context) {
        return getInstance().getBoolean(context, "watch_witch_full_screen", false);
    }

    public static void setReactionModeGuideShowed(Context context, boolean showed) {
        getInstance().putBoolean(context, "reaction_mode_guide_showed", showed);
    }

    public static boolean isReactionModeGuideShowed(Context context) {
        return getInstance().getBoolean(context, "reaction_mode_guide_showed", false);
    }

    public static void setReactionModeHeadsetGuideShowedCount(Context context, int count) {
        getInstance().putInt(context, "reaction_mode_headset_guide_showed_cnt", count);
    }

    public static int getReactionModeHeadsetGuideShowedCount(Context context) {
        return getInstance().getInt(context, "reaction_mode_headset_guide_showed_cnt", 0);
    }

    /**
     * Stamps the time from TimeUtils instead of taking an argument; the matching getter returns 0
     * until this has run at least once.
     */
    public static void updateReactionModeHeadsetGuideShowedLastTime(Context context) {
        getInstance().putLong(context, "reaction_mode_headset_guide_showed_last_time", TimeUtils.getCurrentTime());
    }

    public static long getReactionModeHeadsetGuideShowedLastTime(Context context) {
        return getInstance().getLong(context, "reaction_mode_headset_guide_showed_last_time", 0L);
    }

    /**
     * Storing null goes through BasePrefs.putString, which saves an empty string, so the getter
     * returns null only when the key was never written; in debug builds a value over 256
     * characters throws.
     */
    public static void setCaptureProcessing(Context context, String is) {
        getInstance().putString(context, "capture_processing", is);
    }

    public static String getCaptureProcessing(Context context) {
        return getInstance().getString(context, "capture_processing", null);
    }

    /**
     * Stores the flag as the text "true" or "false" rather than a boolean, so getDebug returns
     * that string, or null when setDebug has never run.
     */
    public static void setDebug(Context context, boolean is) {
        if (is) {
            getInstance().putString(context, "debug", "true");
        } else {
            getInstance().putString(context, "debug", "false");
        }
    }

    public static String getDebug(Context context) {
        return getInstance().getString(context, "debug", null);
    }

    public static long getLoginTime(Context context) {
        return getInstance().getLong(context, "login_time", 0L);
    }

    public static void setLoginTime(Context context, long time) {
        getInstance().putLong(context, "login_time", time);
    }

    /**
     * TextUtils.equals tolerates null on either side; with nothing stored the stored side reads as
     * "0", so passing "0" returns true on a fresh install and any other value returns false.
     */
    public static boolean isUpgradeVersion(Context context, String version) {
        return TextUtils.equals(version, getInstance().getString(context, "upgrade_version", "0"));
    }

    public static void setUpgradeVersion(Context context, String version) {
        getInstance().putString(context, "upgrade_version", version);
    }

    public static void setShowedUploadingToast(Context context, boolean hasShowed) {
        getInstance().putBoolean(context, "showed_uploading_toast", hasShowed);
    }

    public static boolean isShowedUploadingToast(Context context) {
        return getInstance().getBoolean(context, "showed_uploading_toast", false);
    }

    public static void setShowedUserPageFocusGuide(Context context, boolean hasShowed) {
        getInstance().putBoolean(context, "showed_user_page_focus_guide", hasShowed);
    }

    public static boolean isShowedUserPageFocusGuide(Context context) {
        return getInstance().getBoolean(context, "showed_user_page_focus_guide", false);
    }

    public static void setFollowMaterialGuideShowed(Context context, boolean hasShowed) {
        getInstance().putBoolean(context, "showed_follow_material_guide", hasShowed);
    }

    public static boolean isShowedFollowMaterialGuide(Context context) {
        return getInstance().getBoolean(context, "showed_follow_material_guide", false);
    }

    /**
     * 返回上一次打开评论未读信息列表的时间戳(时间)<br/>
     * 如果从未打开过该页面，则会返回最后一次登录时间
     */
    public static long getLastTimeOpenCommentMessagePage(Context context) {
        // A stored value of 0 means the page was never opened, so the login time is used instead:
        // with no stored open time and a login time of 5000 the result is 5000; if the login time
        // is also unset, the result stays 0.
        long lastTime = getInstance().getLong(context, "last_time_open_comment_message_page", 0L);
        if (lastTime == 0) {
            lastTime = getLoginTime(context);
        }
        return lastTime;
    }

    /**
     * 设置上一次打开评论未读信息列表的时间戳(时间)
     */
    public static void setLastTimeOpenCommentMessagePage(Context context, long time) {
        getInstance().putLong(context, "last_time_open_comment_message_page", time);
    }


    /**
     * Works for any key in this file, not only the ones named in this class; with a null context
     * it reports false.
     */
    public static boolean hasPref(Context context, String key) {
        return getInstance().containsKey(context, key, false);
    }

    /**
     * After removal the matching getter returns its default again, for example 0 or false.
     */
    public static void removePref(Context context, String key) {
        getInstance().removeKey(context, key);
    }


    public static void setLastVersion(Context context, String version) {
        getInstance().putString(context, "last_version", version);
    }

    public static void setCurrentVersion(Context context, String version) {
        getInstance().putString(context, "current_version", version);
    }

    /**
     * Defaults to an empty string, unlike the upgrade-version check, which compares against "0".
     */
    public static String getCurrentVersion(Context context) {
        return getInstance().getString(context, "current_version", "");
    }

    /**
     * Writes the key that both isWatchFullScreen and isWatchFullScreenEnabled read, so the two
     * always return the same value.
     */
    public static void setWatchFullScreen(Context context, boolean isWatchFullScreen) {
        getInstance().putBoolean(context, "watch_witch_full_screen", isWatchFullScreen);
    }

    /**
     * 获取是否需要全屏看视频
     *
     * @param context 上下文
     * @return 是否需要全屏看视频，默认不全屏
     */
    public static boolean isWatchFullScreenEnabled(Context context) {
        return getInstance().getBoolean(context, "watch_witch_full_screen", false);
    }

    public static void setAlreadyScrollRight(Context context, boolean isAlreadyScrollRight) {
        getInstance().putBoolean(context, "already_scroll_right", isAlreadyScrollRight);
    }

    public static boolean isAlreadyScrollRight(Context context) {
        return getInstance().getBoolean(context, "already_scroll_right", false);
    }

    public static void setScrollRightGuide(Context context, boolean isCloseRightGuide) {
        getInstance().putBoolean(context, "scroll_right_guide", isCloseRightGuide);
    }

    public static boolean isScrollRightGuide(Context context) {
        return getInstance().getBoolean(context, "scroll_right_guide", false);
    }

    public static void setLogoutManual(Context context, boolean isClick) {
        getInstance().putBoolean(context, "logout_manual", isClick);
    }

    public static boolean isLogoutManual(Context context) {
        return getInstance().getBoolean(context, "logout_manual", false);
    }

    /**
     * Uses the application instance as the context, so no caller context is needed; if that
     * instance is null the write is skipped.
     */
    public static void setFilterNamePlan(int plan) {
        getInstance().putInt(PPQApplication.getInstance(), "filter_name_plan", plan);
    }

    /**
     * -1 means no plan has been stored yet.
     */
    public static int getFilterNamePlan() {
        return getInstance().getInt(PPQApplication.getInstance(), "filter_name_plan", -1);
    }

    /**
     * Maps stored plans 0, 1 and 2 to "A", "B" and "C"; any other value, including the default -1,
     * gives an empty string.
     */
    public static String getFilterNamePlanName() {
        int planData = getFilterNamePlan();
        String planName = "";
        if (planData == 0) {
            planName = "A";
        } else if (planData == 1) {
            planName = "B";
        } else if (planData == 2) {
            planName = "C";
        }
        return planName;
    }

    public static boolean isFilterScrollGuideShowed() {
        return getInstance().getBoolean(PPQApplication.getInstance(), "filter_scroll_guide_showed", false);
    }

    /**
     * Can only set the flag to true; the only way to clear it is removePref with the same key.
     */
    public static void setFilterScrollGuideShowed() {
        getInstance().putBoolean(PPQApplication.getInstance(), "filter_scroll_guide_showed", true);
    }

    public static boolean isCloseCameraWindowGuideShowed() {
        return getInstance().getBoolean(PPQApplication.getInstance(), "close_camera_window_guide", false);
    }

    public static void setCloseCameraWindowGuideShowed() {
        getInstance().putBoolean(PPQApplication.getInstance(), "close_camera_window_guide", true);
    }

    /**
     * The feed id defaults to 0 and the url to an empty string when nothing has been stored.
     */
    public static void setDownloadVideoFeedId(Context context, long feedId) {
        getInstance().putLong(context, "dowload_video_feed_id", feedId);
    }

    public static long getDownloadVideoFeedId(Context context) {
        return getInstance().getLong(context, "dowload_video_feed_id", 0L);
    }

    public static void setDownloadVideoFeedUrl(Context context, String feedUrl) {
        getInstance().putString(context, "dowload_video_feed_url", feedUrl);
    }

    public static String getDownloadVideoFeedUrl(Context context) {
        return getInstance().getString(context, "dowload_video_feed_url", "");
    }

    public static boolean isDownloadVideoGuideOne() {
        return getInstance().getBoolean(PPQApplication.getInstance(), "dowload_video_guide_one", false);
    }

    /**
     * Like the other argument-free guide setters, this marks the guide as shown for good.
     */
    public static void setDownloadVideoGuideOne() {
        getInstance().putBoolean(PPQApplication.getInstance(), "dowload_video_guide_one", true);
    }

    public static boolean isDownloadVideoGuideTwo() {
        return getInstance().getBoolean(PPQApplication.getInstance(), "dowload_video_guide_two", false);
    }

    public static void setDownloadVideoGuideTwo() {
        getInstance().putBoolean(PPQApplication.getInstance(), "dowload_video_guide_two", true);
    }

    /**
     * Decodes the stored JSON text; an absent key yields an empty list rather than null, because
     * parsing an empty string fails and BasePrefs returns the list it started with.
     */
    public static LinkedList<String> getSearchHistoryTextList(){
        return getInstance().getStringList(PPQApplication.getInstance(), "search_history_text_list");
    }
    /**
     * Replaces the whole stored history with one JSON array string; this path skips putString, so
     * no 256-character check applies even in debug builds.
     */
    public static void setSearchHistoryTextList(LinkedList linkedList){
        getInstance().putStringList(PPQApplication.getInstance(), "search_history_text_list",linkedList);
    }

    public static LinkedList<String> getSearchMaterialHistoryTextList(){
        return getInstance().getStringList(PPQApplication.getInstance(), "search_material_history_text_list");
    }
    /**
     * Uses the same storage format as the search history but under its own key, so the two
     * histories stay separate.
     */
    public static void setSearchMaterialHistoryTextList(LinkedList<String> linkedList){
        getInstance().putStringList(PPQApplication.getInstance(), "search_material_history_text_list",linkedList);
    }

}
