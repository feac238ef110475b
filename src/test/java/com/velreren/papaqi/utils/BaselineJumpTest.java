package com.velreren.papaqi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.PromiseImpl;
import com.iqiyi.webcontainer.interactive.QYWebContainerConf;
import com.velreren.papaqi.login.webview.CommonWebViewActivity;
import com.velreren.papaqi.react.reflectmodule.PPQReactRedirectModule;
import com.velreren.papaqi.userpage.ui.activity.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Job 1.23: a long video opens in the main video app, or on its web page when no app takes it. */
@RunWith(RobolectricTestRunner.class)
public class BaselineJumpTest {
    private static final String VIDEO = "{\"baselineVideoVo\":{\"id\":11,\"father_id\":22,"
            + "\"proper_title\":\"The long cut\",\"pcw_url\":\"http://www.video.example/v_11.html\"}}";

    @Test
    public void opensTheMainAppElseTheWebPage() throws Exception {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Shadows.shadowOf(activity.getApplication()).checkActivities(true);

        // RN's jumpBaselineVideo hands the video over as the material page does.
        PPQReactRedirectModule.jumpBaselineVideo(activity, new JSONObject(VIDEO), new PromiseImpl(null, null));
        Intent web = shadow.getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        QYWebContainerConf page = web.getParcelableExtra("_$$_navigation");
        assertEquals("http://www.video.example/v_11.html", page.url);
        assertEquals("The long cut", page.title);

        ComponentName player = new ComponentName("com.video.main", "com.video.main.PlayerActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("iqiyi");
        Shadows.shadowOf(activity.getPackageManager()).addActivityIfNotPresent(player);
        Shadows.shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, filter);
        PPQReactRedirectModule.jumpBaselineVideo(activity, new JSONObject(VIDEO), new PromiseImpl(null, null));
        Intent app = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertTrue(app.getDataString(), app.getDataString().startsWith("iqiyi://mobile/player?aid=22&tvid=11&to=1&"));
    }
}
