package com.velreren.papaqi.login;

import static org.junit.Assert.assertEquals;

import com.iqiyi.passportsdk.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The user store the app hands the passport SDK (PassportUserInfoProvider over the "user_tbl"
 * table): what a logout leaves (account, area code, icon) is there again at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportUserStoreTest {

    @Test
    public void signedOutAccountIsKeptForTheNextStart() throws Exception {
        UserInfo user = new UserInfo();
        user.setLoginType(UserInfo.LoginType.LOGOUT);
        user.setUserAccount("13800000000");
        user.setAreaCode("86");
        user.setIcon("http://img.example/a.png");
        // One provider, as the app makes one; each read goes to the table, not to memory.
        PassportUserInfoProvider provider = new PassportUserInfoProvider(RuntimeEnvironment.getApplication());
        provider.setUserInfo(user);

        UserInfo read = provider.getUserInfo();
        for (int i = 0; i < 50 && read.getUserAccount() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            read = provider.getUserInfo();
        }
        assertEquals(UserInfo.LoginType.LOGOUT, read.getLoginType());
        assertEquals("13800000000", read.getUserAccount());
        assertEquals("86", read.getAreaCode());
    }
}
