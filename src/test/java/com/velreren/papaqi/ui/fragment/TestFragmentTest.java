package com.velreren.papaqi.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.server.PassportServer;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.Screens;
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
 * Job 1.21: in a debug build (the build's app.debug, BuildConfig.DEBUG) the home page has the debug
 * tab, whose page's buttons open the features.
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
    public void debugTabButtonsOpenTheirPages() {
        PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class).setup().get();
        View tab = home.findViewById(R.id.bottom_tab_test);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        ShadowLooper.idleMainLooper();
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) {
            // pages the home and debug pages opened by themselves (the re-login guide) are not what is tested
        }

        Screens.tap(home.findViewById(R.id.ppq_setting_test));
        assertEquals(SettingActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Screens.tap(home.findViewById(R.id.ppq_draft_box_activity));
        assertEquals(DraftBoxActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
