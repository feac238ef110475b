package org.velreren.android.video.ui.account.modifypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

/** The new-password page (actionid 22) refuses what its rules refuse before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRulesTest {
    @Rule
    public final PassportPages pages = new PassportPages();

    private PhoneAccountActivity page;

    /** Types the password twice and taps Done; answers the message the page shows. */
    private String submit(String password) {
        ((EditText) page.findViewById(R.id.et_passwd)).setText(password);
        ((EditText) page.findViewById(R.id.et_passwd2)).setText(password);
        page.findViewById(R.id.tv_submit).performClick();
        String shown = ShadowAlertDialog.getLatestAlertDialog() == null ? PassportPages.toasts().get(PassportPages.toasts().size() - 1)
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        ShadowAlertDialog.reset();
        return shown;
    }

    @Test
    public void badPasswordsAreRefusedWithTheirReason() throws Exception {
        pages.login("13412345678");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 22);
        page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        assertEquals(PhoneAccountActivity.PageType.MODIFY_PWD_APPLY.ordinal(), page.getCurrentPageId());

        assertEquals(page.getString(R.string.psdk_modify_pwd_apply_pwd_length), submit("abc12"));
        assertEquals(page.getString(R.string.psdk_phone_my_account_reg_phone_pwd_invalid), submit("pass word1"));
        ((EditText) page.findViewById(R.id.et_passwd)).setText("abcdefghij1234567890x");
        assertFalse(page.findViewById(R.id.tv_submit).isEnabled());
        assertEquals(page.getString(R.string.psdk_phone_my_account_reg_phone_pwd_hint), submit("abcdefgh"));
        // one kind of characters is the weakest password, and the page says so
        assertTrue(page.findViewById(R.id.tv_pwd_level_low_tip).getVisibility() == View.VISIBLE);
    }
}
