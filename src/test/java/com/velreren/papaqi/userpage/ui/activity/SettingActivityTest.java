package com.velreren.papaqi.userpage.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.papaqi.R;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

/** Job 1.16: settings open account security and privacy, and log the user out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void tearDown() {
        PassportManager.setCurrentUser(new UserInfo());
    }

    @Test
    public void securityPrivacyAndLogout() {
        UserInfo.LoginResponse user = new UserInfo.LoginResponse();
        user.setUserId("1001");
        user.authcookie = "cookie-1001";
        user.uname = "Lina Park";
        PassportManager.onLoginSuccess(user);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Intent security = click(settings, R.string.ppq_setting_account_security);
        assertEquals(AccountSecurityActivity.class.getName(), security.getComponent().getClassName());
        Activity securityPage = Robolectric.buildActivity(AccountSecurityActivity.class, security).setup().get();
        Intent password = click(securityPage, R.string.ppq_account_modify_password);
        assertEquals(PhoneAccountActivity.class.getName(), password.getComponent().getClassName());
        assertEquals(15, password.getIntExtra("actionid", 0));

        Intent privacy = click(settings, R.string.ppq_setting_privacy);
        assertEquals("Lina Park", privacy.getStringExtra("Privacy_Manager_URL"));
        AppPrefs.setProtocolStatus(settings, true);
        Activity privacyPage = Robolectric.buildActivity(PPQPrivacyManagerActivity.class, privacy).setup().get();
        click(privacyPage, R.string.ppq_privacy_withdraw);
        assertFalse(AppPrefs.isProtocolStatus(settings));

        click(settings, R.string.ppq_setting_logout);
        assertFalse(LoginManager.isLoggedIn());
        assertTrue(settings.isFinishing());
    }

    /** Clicks the entry showing this text and returns the page it opened, if any. */
    static Intent click(Activity activity, int text) {
        View entry = find(activity.getWindow().getDecorView(), activity.getString(text));
        entry.performClick();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
