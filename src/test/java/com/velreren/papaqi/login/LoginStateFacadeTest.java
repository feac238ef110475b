package com.velreren.papaqi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PassportPages;

/**
 * The app's login-state facade asks the passport module that the app's own set-up registers
 * (PPQApplication -> PassportDelegate): nobody, then the user the passport stand-in signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStateFacadeTest {
    @Rule
    public final PassportPages pages = new PassportPages();

    @Test
    public void theFacadeFollowsTheSignedInUser() throws Exception {
        assertFalse(LoginManager.isLoggedIn());
        assertEquals("", LoginManager.getUid());
        assertEquals("", LoginManager.getAuthCookie());
        assertEquals("", LoginManager.getUserIcon());

        pages.login("13812340000");
        assertTrue(LoginManager.isLogin());
        assertEquals("1000001", LoginManager.getUid());
        assertFalse(LoginManager.getAuthCookie().isEmpty());
        assertEquals("user0000", LoginManager.getUserName());
    }
}
