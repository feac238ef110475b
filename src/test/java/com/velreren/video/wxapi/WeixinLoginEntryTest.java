package com.velreren.video.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.passportsdk.PassportManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.R;

/**
 * WeChat hands its sign-in answer to the app's WXEntryActivity: a granted code goes to the
 * passport server, which signs its WeChat user in; a cancel ends there.
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinLoginEntryTest {
    @Rule
    public final PassportPages pages = new PassportPages();

    private static WXEntryActivity answer(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx-code-1";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.velreren.papaqi.wxapi.WXEntryActivity.class);
        return Robolectric.buildActivity(com.velreren.papaqi.wxapi.WXEntryActivity.class, intent.putExtras(extras))
                .setup().get();
    }

    @Test
    public void grantedCodeSignsInAtThePassportServer() throws Exception {
        WXEntryActivity page = answer(BaseResp.ErrCode.ERR_OK);
        final String done = page.getString(R.string.psdk_login_success);
        PassportPages.waitFor("signed in", () -> PassportPages.toasts().contains(done));
        assertEquals(java.util.Arrays.asList(page.getString(R.string.psdk_auth_ok), done), PassportPages.toasts());
        assertTrue(page.isFinishing());
        assertTrue(PassportManager.isLogin());
    }

    @Test
    public void cancelledSignInEndsThePage() {
        WXEntryActivity page = answer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(java.util.Arrays.asList(page.getString(R.string.psdk_auth_canc)), PassportPages.toasts());
        assertTrue(page.isFinishing());
    }
}
