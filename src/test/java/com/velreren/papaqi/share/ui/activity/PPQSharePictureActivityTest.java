package com.velreren.papaqi.share.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.Button;

import com.velreren.papaqi.R;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.share.helper.ShareHelper;
import com.velreren.share.helper.SharePanelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 6.2: the feed drawn as a picture card and shared as an image. */
@RunWith(RobolectricTestRunner.class)
public class PPQSharePictureActivityTest {
    private File picture;

    @After
    public void tearDown() {
        ShareHelper.currentParams = null;
        if (picture != null) {
            picture.delete();
        }
    }

    @Test
    public void cardIsSavedAsPictureAndSharedToMoments() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        FeedDetailEntity feed = new FeedDetailEntity();
        feed.setFeedId(43);
        feed.setUserName("maker");
        feed.setFeedTitle("second clip");
        feed.setShareUrl("http://127.0.0.1/share/43");

        PageNavigator.openSharePicture(activity, feed);
        Intent open = shadowOf(activity).getNextStartedActivity();
        PPQSharePictureActivity page = Robolectric.buildActivity(PPQSharePictureActivity.class, open).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup platforms = (ViewGroup) root.getChildAt(1);
        Button moments = (Button) platforms.getChildAt(1);
        assertEquals(page.getString(R.string.ppq_share_login_pyq), moments.getText().toString());
        moments.performClick();

        picture = new File(FileUtils.getFeedPictureShareImagePath(43));
        assertTrue(picture.length() > 0);
        assertTrue(page.isFinishing());
        Intent panel = shadowOf(page).getNextStartedActivity();
        assertEquals(SharePanelActivity.class.getName(), panel.getComponent().getClassName());
        Robolectric.buildActivity(SharePanelActivity.class, panel).create();
        assertEquals("wechat_pyq", ShareHelper.currentParams.getChannel());
        assertEquals("image", ShareHelper.currentParams.getShareType());
        assertEquals(picture.getAbsolutePath(), ShareHelper.currentParams.getImgUrl());
    }
}
