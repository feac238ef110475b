package com.velreren.video.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** A request from WeChat other than a shown message opens the app's launcher page. */
    @Test
    public void requestFromWeChatOpensTheWelcomePage() {
        com.velreren.papaqi.wxapi.WXEntryActivity entry =
                Robolectric.buildActivity(com.velreren.papaqi.wxapi.WXEntryActivity.class).create().get();
        entry.onReq(new BaseReq() {
            @Override
            public int getType() {
                return 0; // not COMMAND_SHOWMESSAGE_FROM_WX
            }
        });

        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.velreren.papaqi.ui.activity.WelcomeActivity", next.getComponent().getClassName());
        assertTrue(entry.getPackageManager().resolveActivity(next, 0) != null);
        assertTrue(entry.isFinishing());
    }
}
