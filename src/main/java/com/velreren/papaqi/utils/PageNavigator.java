package com.velreren.papaqi.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.iqiyi.webcontainer.interactive.QYWebContainerConf;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.capture.reaction.ReactionCaptureActivity;
import com.velreren.papaqi.http.entity.BaseLineVideoInfoEntity;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.im.MessageDao;
import com.velreren.papaqi.im.SessionDao;
import com.velreren.papaqi.im.ui.CommentMessagesActivity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.login.webview.CommonWebViewActivity;
import com.velreren.papaqi.material.http.entity.ReactionMaterialEntity;
import com.velreren.papaqi.material.ui.activity.MaterialCategoryActivity;
import com.velreren.papaqi.material.ui.activity.MaterialSelectActivity;
import com.velreren.papaqi.material.ui.activity.MaterialWorksLibraryActivity;
import com.velreren.papaqi.react.reflectmodule.PPQReactRedirectModule;
import com.velreren.papaqi.search.ui.activity.PPQSearchActivity;
import com.velreren.papaqi.search.ui.activity.PPQSearchMaterialActivity;
import com.velreren.papaqi.share.ui.activity.PPQSharePictureActivity;
import com.velreren.papaqi.statistics.StatisticsConstants;
import com.velreren.papaqi.ui.activity.AddTopicActivity;
import com.velreren.papaqi.ui.activity.FeedListActivity;
import com.velreren.papaqi.ui.activity.VideoFeedPublishActivity;
import com.velreren.papaqi.ui.activity.VideoPreviewActivity;
import com.velreren.papaqi.ui.activity.VideoSelectActivity;
import com.velreren.papaqi.userpage.ui.activity.AccountSecurityActivity;
import com.velreren.papaqi.userpage.ui.activity.AvatarDetailActivity;
import com.velreren.papaqi.userpage.ui.activity.DraftBoxActivity;
import com.velreren.papaqi.userpage.ui.activity.PPQPrivacyManagerActivity;
import com.velreren.papaqi.userpage.ui.activity.SettingActivity;
import com.velreren.papaqi.userpage.ui.activity.UserPageActivity;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.ui.activity.VideoAdvancedEditorActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * App页面跳转
 *
 */
public class PageNavigator {
    /**
     * 打开视频进阶编辑页面
     */
    public static void openVideoAdvancedEditor(Context context, String filmId) {
        // Opens the editor for an existing film, passed only by id under "film_id", so the editor
        // looks the film up itself.
        Intent intent = new Intent(context, VideoAdvancedEditorActivity.class);
        intent.putExtra("film_id", filmId);
        context.startActivity(intent);
    }

    /**
     * 打开素材选取界面
     */
    public static void openMaterialSelect(Activity activity) {
        //首页点击进入素材选取界面
        Intent intent = new Intent(activity, MaterialSelectActivity.class);
        // Tags the launch as coming from home so the material page can tell it apart from the
        // hashtag entry below.
        Bundle bundle = new Bundle();
        bundle.putString("key_from_page", "from_home");
        intent.putExtras(bundle);
        // The scene transition needs a real Activity, which is why this entry takes an Activity
        // and not a Context.
        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity);
        activity.startActivity(intent, activityOptions.toBundle());
    }

    /**
     * Only fromType 1 attaches the hashtag extras; any other value starts the page with no extras
     * at all, not even a from-page key.
     */
    public static void openMaterialSelectWithHashTag(Context context, int fromType, String hashTagId, String hashTagName) {
        Intent intent = new Intent(context, MaterialSelectActivity.class);
        // 1: 来自话题标签
        if (fromType == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("key_from_page", "from_hash");
            bundle.putString("hash_tag_id_key", hashTagId);
            bundle.putString("hash_tag_name_key", hashTagName);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 打开添加信息界面
     */
    public static void openVideoFeedPublish(Context context, String filmId) {
        Intent intent = new Intent(context, VideoFeedPublishActivity.class);
        intent.putExtra("film_id", filmId);
        context.startActivity(intent);
    }

    /**
     * 打开添加信息界面
     *
     * @param film_from 视频来源
     */
    public static void openVideoFeedPublishWithSource(Context context, String filmId, String film_from) {
        // Same as openVideoFeedPublish, plus "film_from" so the publish page knows where the video
        // came from.
        Intent intent = new Intent(context, VideoFeedPublishActivity.class);
        intent.putExtra("film_id", filmId);
        intent.putExtra("film_from", film_from);
        context.startActivity(intent);
    }

    /**
     * 素材分类界面
     *
     * @param activity 启动该页面的activity
     */
    public static void openMaterialCategory(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MaterialCategoryActivity.class);
        intent.putExtras(bundle);
        // Every material page launch here uses request code 1000, so the caller's onActivityResult
        // cannot tell these pages apart by code alone.
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * 用于素材的作品库分类页面
     */
    public static void openMaterialWorksLibrary(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MaterialWorksLibraryActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * 用于素材的作品库分类页面
     *
     * @param activity 启动该页面的activity
     */
    public static void openMaterialWorksLibraryFromPage(Activity activity, String materialId, String fromPage) {
        Intent intent = new Intent(activity, MaterialWorksLibraryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key_from_page", fromPage);
        bundle.putString("material_id", materialId);
        intent.putExtras(bundle);
        // Unlike openMaterialWorksLibrary, this builds the bundle itself from the material id and
        // the given from-page key.
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * 打开RN的关注/粉丝列表
     *
     * @param pageType 列表类型
     */
    public static void openRNAttentionList(Activity activity, String uid, long pageType) {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", "RNAttentionList");
        // The uid string is converted to a long before it goes to the RN page.
        bundle.putLong("uid", NumberUtils.parseLong(uid));
        bundle.putLong("type", pageType);

        // The RN page is opened first, and unread clearing happens after it, on the same thread.
        PPQReactRedirectModule.jumpRNPage(activity, bundle, null);

        // Only page type 3 clears an unread badge; other list types leave session 990020333
        // untouched.
        if (pageType == 3) {
            final SessionDao sessionDao = new SessionDao();
            final MessageDao messageDao = new MessageDao();
            // Unread state is only cleared for a logged-in user with a non-empty id.
            if (LoginManager.isLoggedIn() && !TextUtils.isEmpty(LoginManager.getUserId())) {
                if (sessionDao != null && messageDao != null) {
                    sessionDao.clearUnread(990020333L, 0);       //我的关注未读清除
                    messageDao.markSessionRead(990020333L);      //标志消息为已读，清除未读数字
                }
            }
        }
    }

    /**
     * 打开实时拍摄界面
     */
    public static void openReactionCapture(Context context) {
        Intent intent = new Intent(context, ReactionCaptureActivity.class);

        // Launches capture with a fixed hard-coded material; the desc and cover URL values are set
        // exactly as shown, so change them together if at all.
        ReactionMaterialEntity reactionMaterialEntity = new ReactionMaterialEntity();
        reactionMaterialEntity.setId(1L);
        reactionMaterialEntity.setTagIds(new ArrayList<>(Arrays.asList(3L)));
        reactionMaterialEntity.setTagNames(new ArrayList<>(Arrays.asList("tag3")));
        reactionMaterialEntity.setDesc("http://img.example/sample/cover_130_130.jpg");
        reactionMaterialEntity.setCoverUrl("http://media.example/external/sample_video");
        reactionMaterialEntity.setCount(39000);
        reactionMaterialEntity.setLevel(120000);
        reactionMaterialEntity.setName("description for video");

        Bundle bundle = new Bundle();
        bundle.putParcelable("reactionMaterialEntityKey", reactionMaterialEntity);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * The caller's bundle is copied into the intent extras as is; keys must match what
     * ReactionCaptureActivity reads.
     */
    public static void openReactionCaptureWithBundle(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ReactionCaptureActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openReactionCaptureDraft(Context context, String filmId) {
        Intent intent = new Intent(context, ReactionCaptureActivity.class);
        Bundle bundle = new Bundle();
        // Resumes a draft; the capture page gets only the draft film id, not a material entity.
        bundle.putString("draft_film_id_key", filmId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开设置页面
     */
    public static void openSettings(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * 打开账号安全页面
     */
    public static void openAccountSecurity(Context context) {
        context.startActivity(new Intent(context, AccountSecurityActivity.class));
    }

    /**
     * 跳转到用户个人主页
     */
    public static void openUserPage(Context context, boolean isOtherApp, String uid, String from_source) {
        Intent intent = new Intent(context, UserPageActivity.class);
        if (isOtherApp) {
            // When called from outside an Activity context (another app), a new task flag is
            // needed or startActivity fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("key_uid", uid);
        intent.putExtra("key_from_source", from_source);
        context.startActivity(intent);
    }

    /**
     * 打开发表草稿箱
     */
    public static void openDraftBox(Context context) {
        context.startActivity(new Intent(context, DraftBoxActivity.class));
    }

    /**
     * 打开Feed列表页面
     */
    public static void openFeedList(Context context, Bundle extras) {
        Intent intent = new Intent(context, FeedListActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * 打开头像详情页面
     */
    public static void openAvatarDetail(Context context, String imgUrl) {
        Intent intent = new Intent(context, AvatarDetailActivity.class);
        intent.putExtra("key_img_url", imgUrl);
        context.startActivity(intent);
    }

    public static void openPrivacyManager(Context context, String userName) {
        Intent intent = new Intent(context, PPQPrivacyManagerActivity.class);
        // The extra key says URL but the value passed is the user name.
        intent.putExtra("Privacy_Manager_URL", userName);
        context.startActivity(intent);
    }

    public static void openVideoPreview(Context context, FilmEntity filmEntity) {
        //视频的预览界面
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        // The cast picks the Parcelable overload of putExtra; without it the call may not resolve
        // to the intended overload.
        intent.putExtra("film_entity", (Parcelable) filmEntity);
        context.startActivity(intent);
    }

    public static void openSharePicture(Activity activity, FeedDetailEntity feedDetailEntity) {
        Intent intent = new Intent(activity, PPQSharePictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("request_feed_detail_key", feedDetailEntity);

        intent.putExtras(bundle);

        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity);
        // Also uses a scene transition, so the caller must be an Activity.
        activity.startActivity(intent, activityOptions.toBundle());
    }

    public static void openHomeFirstTab(Activity activity) {
        openHomeTab(activity, 0);
    }

    public static void openHomeSecondTab(Activity activity) {
        openHomeTab(activity, 1);
    }

    public static void openHomeThirdTab(Activity activity) {
        openHomeTab(activity, 2);
    }

    /**
     * Index 0, 1 and 2 pick the home tab shown; the home activity reads it from EXTRA_INDEX.
     */
    private static void openHomeTab(Activity activity, int index) {
        Intent intent = new Intent(activity, PPQHomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(PPQHomeActivity.itemExtraKey, index);
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    public static void openCommonWebView(Activity activity, String url, String title) {
        QYWebContainerConf qyWebContainerConf = new QYWebContainerConf();
        qyWebContainerConf.url = url;
        qyWebContainerConf.title = title;
        // Type 1 is passed to the web container config unchanged.
        qyWebContainerConf.type = 1;

        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        // The web view activity reads its config under this exact key.
        intent.putExtra("_$$_navigation", qyWebContainerConf);
        activity.startActivity(intent);
    }

    public static void openLikeNoticeList(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", "RNLikeNoticeList");
        PPQReactRedirectModule.jumpRNPage(activity, bundle, null);

        // Same flow as the attention list: open RN page, then clear session 990020334 for a
        // logged-in user.
        final SessionDao sessionDao = new SessionDao();
        final MessageDao messageDao = new MessageDao();
        if (LoginManager.isLoggedIn() && !TextUtils.isEmpty(LoginManager.getUserId())) {
            if (sessionDao != null && messageDao != null) {
                sessionDao.clearUnread(990020334L, 0);       //我被赞的消息未读清除
                messageDao.markSessionRead(990020334L);     //标志消息为已读，清除未读数字
            }
        }
    }

    /**
     * Unlike the other message pages, this clears session 990020335 with no login check.
     */
    public static void openCommentMessages(Activity activity) {
        Intent intent = new Intent(activity, CommentMessagesActivity.class);
        activity.startActivity(intent);

        SessionDao sessionDao = new SessionDao();
        sessionDao.clearUnread(990020335L, 0);       //我被评论的未读清除
        MessageDao messageDao = new MessageDao();
        messageDao.markSessionRead(990020335L);
    }

    public static void openAddTopic(Activity activity) {
        Intent intent = new Intent(activity, AddTopicActivity.class);
        activity.startActivity(intent);
    }

    public static void openTopicDetail(Activity activity, String tagId, String tagName) {
        long id = NumberUtils.parseLong(tagId);
        Bundle bundle = new Bundle();
        bundle.putString("pageName", "RNTopicDetail");
        bundle.putLong("tagId", id);
        bundle.putString("tagName", tagName);
        PPQReactRedirectModule.jumpRNPage(activity, bundle, null);

        // Runs after the RN page starts so the new page slides in from the right with no exit
        // animation.
        activity.overridePendingTransition(R.anim.ppq_slide_in_right, 0);
    }

    public static void goToBaseLinePlayPage(Context context, BaseLineVideoInfoEntity baseLineVideoInfoEntity) {
        StringBuffer sb = new StringBuffer();
        sb.append("iqiyi://mobile/player?");
        sb.append("aid")
                .append("=")
                .append(baseLineVideoInfoEntity.getAid())
                .append("&")
                .append("tvid")
                .append("=")
                .append(baseLineVideoInfoEntity.getTvId())
                .append("&")
                .append("to")
                .append("=")
                .append(1)
                .append("&")
                .append("deviceid")
                .append("=")
                .append(DeviceInfo.getDeviceId())
                .append("&")
                .append("platform")
                .append("=")
                .append(StatisticsConstants.PINGBACK_ID_MAIN)
                .append("&")
                .append("package")
                .append("=")
                .append("com.velreren.papaqi");

        AppLogger.logDebug("PPQJumpHelper", "goToBaseLinePlayPage", sb.toString());
        Uri playPageUri = Uri.parse(sb.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, playPageUri);
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no installed app handles the iqiyi scheme, startActivity throws and the web URL
            // is used instead.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logDebug("goToBaseLinePlayPage no APP url = ", baseLineVideoInfoEntity.getUrl());
            if (!TextUtils.isEmpty(baseLineVideoInfoEntity.getUrl())) {
                // This fallback casts to Activity, so it only works when the caller passed an
                // Activity; an empty URL means nothing opens.
                openCommonWebView((Activity) context, baseLineVideoInfoEntity.getUrl(), baseLineVideoInfoEntity.getTitle());
            }
        }
    }

    public static void openSearchMaterial(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PPQSearchMaterialActivity.class);
        // The bundle goes in as start options, not as intent extras, so the search page does not
        // see its keys in getIntent().
        context.startActivity(intent, bundle);
    }

    public static void openVideoSelect(Activity activity, String from) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        intent.putExtra("from", from);
        // Also uses a scene transition; the "from" value tells the select page which flow started
        // it.
        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity);

        activity.startActivity(intent, activityOptions.toBundle());
    }

    //打开搜索Activity
    public static void openSearch(Activity activity) {
        Intent intent = new Intent(activity, PPQSearchActivity.class);
        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity);
        activity.startActivity(intent, activityOptions.toBundle());
    }
}
