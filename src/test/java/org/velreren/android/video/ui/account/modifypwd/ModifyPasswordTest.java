package org.velreren.android.video.ui.account.modifypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.inspection.SafetyInspectionActivity;

/**
 * Change password from the account page by the bound phone: after the security check the page
 * shows the masked phone and sends it a code; the first commit's hidden success check of the send
 * stops the flow there.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {
    private static final String PHONE = "13512345678";
    @Rule
    public final PassportPages pages = new PassportPages();

    @Test
    public void theBoundPhoneGetsTheCode() throws Exception {
        pages.login(PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 0);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        assertEquals(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), page.getCurrentPageId());
        page.findViewById(R.id.ll_user_pwd).performClick();
        // the security check is a web page of the security center: it lets the user go on to the change
        ShadowActivity.IntentForResult check = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SafetyInspectionActivity.class.getName(), check.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(check.intent, -100, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals(PhoneAccountActivity.PageType.MODIFY_PWD_PHONE.ordinal(), page.getCurrentPageId());
        TextView phone = (TextView) page.findViewById(R.id.tv_modifypwd_phone);
        assertEquals("We will send a code to +86 135****5678", phone.getText().toString());

        assertNull(pages.server.smsCodeFor("86", PHONE));
        page.findViewById(R.id.tv_submit).performClick();
        PassportPages.waitFor("code sent", () -> pages.server.smsCodeFor("86", PHONE) != null);
        assertEquals(PhoneAccountActivity.PageType.MODIFY_PWD_PHONE.ordinal(), page.getCurrentPageId());
    }
}
