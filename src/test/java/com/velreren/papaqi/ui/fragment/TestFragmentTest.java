package com.velreren.papaqi.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.server.PassportServer;
import com.velreren.papaqi.R;
import com.velreren.papaqi.userpage.ui.activity.DraftBoxActivity;
import com.velreren.papaqi.userpage.ui.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 1.21: the debug page's buttons open the features. PPQHomeActivity adds the page as its last
 * tab only in a debug build (this build has no BuildConfig, so it counts as a release build), so
 * the page is hosted here the same way, as a fragment of an app screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {
    private PassportServer passport;

    @Before
    public void setUp() throws Exception {
        // the page asks the passport server at once (login check, device switches)
        passport = new PassportServer().start();
        PassportManager.setServerHost(passport.host());
    }

    @After
    public void tearDown() {
        PassportManager.setServerHost(null);
        passport.stop();
    }

    @Test
    public void buttonsOpenTheirPages() {
        FragmentActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestFragment page = TestFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        while (Shadows.shadowOf(host).getNextStartedActivity() != null) {
            // pages the debug page opened by itself (the re-login guide) are not what is tested
        }
        View root = page.getView();

        root.findViewById(R.id.ppq_setting_test).performClick();
        assertEquals(SettingActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.ppq_draft_box_activity).performClick();
        assertEquals(DraftBoxActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
