package org.velreren.android.video.ui.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.facebook.drawee.view.DraweeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QR login (actionid 11): the page opens and shows the code the server hands out. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {
    @Rule
    public final PassportPages pages = new PassportPages();

    @Test
    public void thePageLoadsTheServersCode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 11);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        assertEquals(PhoneAccountActivity.PageType.LOGIN_QR_CODE.ordinal(), page.getCurrentPageId());
        // the server's token becomes the picture's address; Fresco's native image pipeline decodes
        // nothing on the JVM, so the page stops here, before it asks whether the code was confirmed
        DraweeView<?> picture = (DraweeView<?>) page.findViewById(R.id.iv_qrlogin);
        PassportPages.waitFor("code asked for", () -> picture.getController() != null);
    }
}
