package com.velreren.papaqi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.ResponseCallback;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

/**
 * Password login from the password page (actionid 24) against the passport stand-in; the app's
 * login-state facade follows the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportLoginTest {
    private static final String PHONE = "13812345678";
    @Rule
    public final PassportPages pages = new PassportPages();

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        // nobody yet, as the app's login-state facade reads the passport module
        assertFalse(LoginManager.isLoggedIn());
        assertEquals("", LoginManager.getUid());
        assertEquals("", LoginManager.getUserIcon());
        // an account that set its password earlier (the set-password page stops at a hidden check)
        pages.login(PHONE);
        final String[] set = new String[1];
        PassportManager.getApi().setPassword(LoginManager.getAuthCookie(), "secret123", "", "", "", "")
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        set[0] = json.optString("code");
                    }
                });
        PassportPages.waitFor("password set", () -> "A00000".equals(set[0]));
        PassportManager.logout();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 24);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        assertEquals(PhoneAccountActivity.PageType.LOGIN_PHONE.ordinal(), page.getCurrentPageId());
        ((EditText) page.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) page.findViewById(R.id.et_pwd)).setText("wrong-pass1");
        page.findViewById(R.id.tv_login).performClick();
        PassportPages.waitFor("refused", () -> PassportPages.toasts().contains("wrong account or password"));
        assertFalse(LoginManager.isLogin());

        ((EditText) page.findViewById(R.id.et_pwd)).setText("secret123");
        page.findViewById(R.id.tv_login).performClick();
        PassportPages.waitFor("logged in", LoginManager::isLogin);
        assertEquals(PHONE, PassportManager.getCurrentUser().getUserAccount());
        assertEquals("1000001", LoginManager.getUid());
        assertEquals("user5678", LoginManager.getUserName());
        assertFalse(LoginManager.getAuthCookie().isEmpty());
        assertTrue(pages.server.sessionCount() == 1);
    }
}
