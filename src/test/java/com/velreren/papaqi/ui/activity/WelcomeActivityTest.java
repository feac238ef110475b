package com.velreren.papaqi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The launcher: the user agreement decides whether the home page opens (job 1.1's start). */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void agreeingOpensTheHomeTabTheLauncherWasAskedFor() {
        Intent start = new Intent().putExtra(PPQHomeActivity.itemExtraKey, 2);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();
        welcome.findViewById(R.id.welcome_agree).performClick();

        assertTrue(AppPrefs.isProtocolStatus(welcome));
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(PPQHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(PPQHomeActivity.itemExtraKey, -1));
        assertTrue(welcome.isFinishing());
        // The home page opens on that tab, the messages.
        PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class, next).setup().get();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.ppq_home_view_pager)).getCurrentItem());
    }

    @Test
    public void refusingStoresTheRefusalAndLeaves() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_disagree).performClick();

        assertTrue(AppPrefs.hasPref(welcome, "protocol_status"));
        assertFalse(AppPrefs.isProtocolStatus(welcome));
        assertNull(Shadows.shadowOf(welcome).getNextStartedActivity());
        assertTrue(welcome.isFinishing());
    }
}
