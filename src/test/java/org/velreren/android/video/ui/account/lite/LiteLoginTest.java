package org.velreren.android.video.ui.account.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.R;

/** The lite (bottom sheet) SMS login of LiteAccountActivity against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiteLoginTest {
    private static final String PHONE = "13712345678";
    @Rule
    public final PassportPages pages = new PassportPages();

    @Test
    public void smsLoginInTheLiteDialog() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiteAccountActivity.start(host, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        final LiteAccountActivity lite = Robolectric.buildActivity(LiteAccountActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog login = ((DialogFragment) lite.getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI")).getDialog();
        TextView submit = (TextView) login.findViewById(R.id.tv_submit);
        EditText phone = (EditText) login.findViewById(R.id.et_phone);
        // Empty or short: the code's own check keeps the button off.
        assertFalse(submit.isEnabled());
        phone.setText("137");
        assertFalse(submit.isEnabled());
        phone.setText(PHONE);
        assertTrue(submit.isEnabled());

        LiteSmsVerifyUI.show(lite.getSupportFragmentManager(), "LiteSmsVerifyUI", pages.sendCodeFromPage(login.findViewById(R.id.rl_btl), PHONE));
        ShadowLooper.idleMainLooper();
        Dialog verify = ((DialogFragment) lite.getSupportFragmentManager().findFragmentByTag("LiteSmsVerifyUI")).getDialog();

        pages.typeCode(verify.getWindow().getDecorView(), PHONE, true);
        PassportPages.waitFor("wrong-code message", () -> PassportPages.toasts().contains("the verification code is wrong"));
        assertFalse(PassportManager.isLogin());

        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        pages.typeCode(verify.getWindow().getDecorView(), PHONE, false);
        PassportPages.waitFor("login", () -> PassportManager.isLogin());
        assertEquals(1, pages.server.sessionCount());

        // A new account goes on to the nickname dialog; the code checks the length first.
        PassportPages.waitFor("edit info", () -> lite.getSupportFragmentManager().findFragmentByTag("LiteEditInfoUI") != null);
        Dialog edit = ((DialogFragment) lite.getSupportFragmentManager().findFragmentByTag("LiteEditInfoUI")).getDialog();
        EditText nickname = (EditText) edit.findViewById(R.id.et_nickname);
        nickname.setText("abc");
        edit.findViewById(R.id.rl_btl).performClick();
        assertEquals("昵称不合法，昵称必须是4~30位字符", PassportPages.toasts().get(PassportPages.toasts().size() - 1));
        nickname.setText("lite-user");
        edit.findViewById(R.id.rl_btl).performClick();
        PassportPages.waitFor("saved", () -> lite.isFinishing());
        assertEquals("保存成功", PassportPages.toasts().get(PassportPages.toasts().size() - 1));
        assertEquals("lite-user", PassportManager.getUserInfo().getUserDetail().nickname);
    }
}
