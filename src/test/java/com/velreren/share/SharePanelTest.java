package com.velreren.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velreren.papaqi.share.ShareImageLoader;
import com.velreren.papaqi.share.ShareLogger;
import com.velreren.share.delegate.ShareDelegate;
import com.velreren.share.helper.SharePanelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.velreren.context.ContextHolder;
import org.velreren.share.bean.ShareParams;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {
    private final List<String> results = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        ContextHolder.appContext = RuntimeEnvironment.getApplication();
        // as PPQApplication.initShare does
        ShareDelegate.getInstance().init(new ShareConfig.Builder().setLogger(new ShareLogger())
                .setSource(new ShareImageLoader()).setDescription("wx_app_id").build());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ShareParams params(String channel) {
        ShareParams params = new ShareParams.Builder().title("Feed 7").description("a video")
                .imgUrl("http://127.0.0.1/cover.jpg").url("http://127.0.0.1/feed/7").shareType("video")
                .shareResultListener(new ShareParams.IOnShareResultListener() {
                    @Override
                    public void onShareResult(String shareResult, String channelName) {
                        results.add(shareResult + ":" + channelName);
                    }
                }).build();
        params.setPlatfrom(channel);
        return params;
    }

    /** ShareLauncher -> ShareHelper -> launcher.ShareLauncher starts the panel page with the params. */
    private ActivityController<SharePanelActivity> launch(ShareParams params) {
        ShareLauncher.launch(host, params);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SharePanelActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SharePanelActivity.class, next).create();
    }

    @Test
    public void copyLinkSharesUrlToClipboardAndReportsSuccess() {
        SharePanelActivity panel = launch(params("copylink")).get();

        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/feed/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("[success:copylink]", results.toString());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void panelListsChannelsAndWeChatWithoutAppFails() {
        ActivityController<SharePanelActivity> controller = launch(params(null));
        LinearLayout panel = (LinearLayout) ((android.view.ViewGroup) controller.get()
                .findViewById(android.R.id.content)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            labels.add(((Button) panel.getChildAt(i)).getText().toString());
        }
        // QQ and Weibo are not installed; WeChat rows are listed, copy link always
        assertEquals("[wechat, wechat_pyq, copylink, Cancel]", labels.toString());

        panel.getChildAt(0).performClick();
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals("[failed:wechat]", results.toString());
    }

    @Test
    public void qqWithoutAppOnlyToasts() {
        SharePanelActivity panel = launch(params("qq")).get();
        assertEquals("Please install QQ first", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertTrue(panel.isFinishing());
    }
}
