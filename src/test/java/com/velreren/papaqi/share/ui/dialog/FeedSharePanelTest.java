package com.velreren.papaqi.share.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.wxapi.WXEntryActivity;
import com.velreren.share.helper.ShareHelper;
import com.velreren.share.helper.SharePanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.basecore.widget.HorizontalListView;

/** Job 6.1 from the feed page: the share button of a feed opens FeedSharePanel. */
@RunWith(RobolectricTestRunner.class)
public class FeedSharePanelTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShareHelper.currentParams = null;
    }

    /** Someone else's feed, as the feed pages hand it to the share dialogs. */
    static FeedDetailEntity feed() {
        FeedDetailEntity feed = new FeedDetailEntity();
        feed.setFeedId(42);
        feed.setUid(7);
        feed.setUserName("maker");
        feed.setFeedTitle("first clip");
        feed.setShareUrl("http://127.0.0.1/share/42");
        return feed;
    }

    /** Opens the feed's share panel and returns one of its rows. */
    private HorizontalListView openPanel(int row) {
        new FeedSharePanel(activity, feed(), "RecommendFeedListFragment"); // as VideoInteractView.share()
        return (HorizontalListView) ShadowDialog.getLatestDialog().findViewById(row);
    }

    private SharePanelActivity startPanel() {
        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharePanelActivity.class.getName(), panel.getComponent().getClassName());
        return Robolectric.buildActivity(SharePanelActivity.class, panel).create().get();
    }

    @Test
    public void copyLinkPutsTheFeedShareUrlOnTheClipboard() {
        HorizontalListView other = openPanel(R.id.ppq_share_video_other_view);
        other.getChildAt(1).performClick(); // picture, copy link, download, report
        startPanel();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith("http://127.0.0.1/share/42?") && link.contains("feedid=42"));
    }

    @Test
    public void feedWithoutVideoFileOnlySaysItCannotBeDownloaded() {
        HorizontalListView other = openPanel(R.id.ppq_share_video_other_view);
        other.getChildAt(2).performClick(); // download
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.feed_video_can_not_download_tip), toast.getText().toString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void weChatShareIsSentAndItsAnswerComesBackThroughTheEntryActivity() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        HorizontalListView platforms = openPanel(R.id.ppq_share_video_platform_view);
        platforms.getChildAt(0).performClick(); // WeChat, then Moments
        assertTrue(startPanel().isFinishing());
        assertEquals("wechat", ShareHelper.currentParams.getChannel());
        assertTrue(ShareHelper.currentParams.getChannelUrl().startsWith("http://127.0.0.1/share/42?"));

        // WeChat hands the share result back to the app's entry activity
        Bundle answer = new Bundle();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp(answer);
        resp.errCode = 0;
        resp.toBundle(answer);
        Intent intent = new Intent(activity, WXEntryActivity.class).putExtras(answer);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertEquals(activity.getString(R.string.sns_share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    /** An app on the phone that takes the share action its SDK hands it. */
    private void install(String app, String action) {
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName page = new ComponentName(app, app + ".SharePage");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(page, filter);
    }

    @Test
    public void qqQZoneAndWeiboHandTheFeedToTheirApps() throws Exception {
        install("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");
        install("com.sina.weibo", "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
        String[] actions = {"shareToQQ", "shareToQzone"};
        for (int i = 0; i < actions.length; i++) {
            openPanel(R.id.ppq_share_video_platform_view).getChildAt(i).performClick(); // QQ, QZone, Weibo
            Intent qq = shadowOf(startPanel()).getNextStartedActivity();
            assertEquals(actions[i], qq.getStringExtra("key_action"));
            assertTrue(qq.getStringExtra("targetUrl").startsWith("http://127.0.0.1/share/42?"));
        }
        openPanel(R.id.ppq_share_video_platform_view).getChildAt(2).performClick();
        Intent weibo = shadowOf(startPanel()).getNextStartedActivity();
        assertTrue(weibo.getStringExtra("_weibo_message_text").contains("http://127.0.0.1/share/42?"));
    }

    @Test
    public void aQQThatTakesNoShareSaysTheShareFailed() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        openPanel(R.id.ppq_share_video_platform_view).getChildAt(0).performClick();
        assertTrue(startPanel().isFinishing());
        assertEquals(activity.getString(R.string.sns_share_fail), ShadowToast.getTextOfLatestToast());
    }
}
