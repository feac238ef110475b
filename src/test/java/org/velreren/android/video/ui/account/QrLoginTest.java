package org.velreren.android.video.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** QR login (actionid 11): the page opens and asks the server for a code. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {
    @Rule
    public final PassportPages pages = new PassportPages();

    /** In Robolectric's native graphics mode, as pictures load and decode there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePageStopsAtThePicturesHiddenAddress() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 11);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        assertEquals(PhoneAccountActivity.PageType.LOGIN_QR_CODE.ordinal(), page.getCurrentPageId());
        // the picture's address is one of the first commit's hidden strings: the picture fails and
        // the page stops there, before its tip and before it asks whether the code was confirmed
        PassportPages.waitFor("picture asked for", () -> page.findViewById(R.id.iv_qrlogin_refresh).getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_qrlogin_tip).getVisibility());
        // the server's code came (its failure would be told)
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(PassportPages.toasts().toString(), PassportPages.toasts().isEmpty());
    }
}
