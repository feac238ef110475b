package com.velreren.papaqi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.baidu.sapi2.SapiAccountManager;
import com.iqiyi.passportsdk.PassportManager;
import com.velreren.papaqi.login.sdkLogin.QQAuthActivity;
import com.velreren.papaqi.login.weibo.WbAuthActivity;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.net.Request;
import org.velreren.net.RequestManager;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * The third-party sign-ins that the app hands the passport SDK (ThirdPartyLoginHandler) from the
 * login page: QQ's and Weibo's SDK pages report an error without their apps, a QQ app's answer
 * signs in; Xiaomi and Baidu sign in through their SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginEntryTest {
    @Rule
    public final PassportPages pages = new PassportPages();

    private static PhoneAccountActivity loginPage() {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 17);
        return Robolectric.buildActivity(PhoneAccountActivity.class, login).setup().get();
    }

    @Test
    public void qqSignInReportsTheFailureOnTheLoginPage() {
        // the QQ app is there (without the sign-in page a QQ of this version would offer)
        PackageInfo qqApp = new PackageInfo();
        qqApp.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qqApp);
        PhoneAccountActivity page = loginPage();
        page.getWindow().getDecorView().findViewWithTag(1).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(QQAuthActivity.class.getName(), started.getComponent().getClassName());

        Activity qq = Robolectric.buildActivity(QQAuthActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(qq.isFinishing());
        String failed = page.getString(R.string.psdk_sns_login_fail, page.getString(LoginHelper.getLoginTypeName(4)));
        assertTrue(PassportPages.toasts().toString(), PassportPages.toasts().contains(failed));
        assertFalse(PassportManager.isLogin());
    }

    @Test
    public void qqAppsAnswerSignsInThroughThePassport() throws Exception {
        // the QQ app with its sign-in page
        PackageInfo qqApp = new PackageInfo();
        qqApp.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qqApp);
        ComponentName agent = new ComponentName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(agent);
        IntentFilter filter = new IntentFilter("com.tencent.open.agent.AgentActivity");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(agent, filter);
        PhoneAccountActivity page = loginPage();
        page.getWindow().getDecorView().findViewWithTag(1).performClick();
        Activity qq = Robolectric.buildActivity(QQAuthActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();

        // QQ answers with the user's openid and a token for this app
        Intent asked = shadowOf(qq).getNextStartedActivityForResult().intent;
        shadowOf(qq).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"openid\":\"qq-openid-1\",\"access_token\":\"qq-token-1\",\"expires_in\":\"7776000\"}"));
        String done = page.getString(R.string.psdk_sns_login_success, page.getString(LoginHelper.getLoginTypeName(4)));
        PassportPages.waitFor("qq login", () -> PassportPages.toasts().contains(done));
        assertTrue(PassportManager.isLogin());
        assertTrue(qq.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void xiaomiSignInReachesThePassport() throws Exception {
        // a Xiaomi phone: the login page's other ways hold the Xiaomi way
        ShadowBuild.setManufacturer("Xiaomi");
        PhoneAccountActivity page = loginPage();
        shadowOf(AccountManager.get(page)).addAccount(new Account("mi-user", XiaomiOAuthorize.ACCOUNT_TYPE));
        page.getWindow().getDecorView().findViewWithTag(4).performClick();
        String done = page.getString(R.string.psdk_sns_login_success, page.getString(R.string.psdk_sns_title_xiaomi));
        PassportPages.waitFor("xiaomi login", () -> PassportPages.toasts().contains(done));
        assertTrue(PassportManager.isLogin());
        assertEquals(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), page.getCurrentPageId());
        // The signed-in page asks for the account's bindings: its answer must come before the logout.
        Field field = RequestManager.class.getDeclaredField("pending");
        field.setAccessible(true);
        Set<Request<?>> pending = (Set<Request<?>>) field.get(RequestManager.getInstance());
        PassportPages.waitFor("bindings answered", () -> {
            synchronized (pending) {
                return pending.stream().noneMatch(r -> r.getUrl().contains("bind_type"));
            }
        });
    }

    @Test
    public void baiduSignInReachesThePassport() throws Exception {
        // The Baidu way of the login page opens the Baidu page, which signs in the device's Baidu account.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("bd-user", SapiAccountManager.ACCOUNT_TYPE));
        PhoneAccountActivity page = loginPage();
        page.getWindow().getDecorView().findViewWithTag(5).performClick();
        assertEquals(PhoneAccountActivity.PageType.BAIDU_LOGIN.ordinal(), page.getCurrentPageId());
        String done = page.getString(R.string.psdk_sns_login_success, page.getString(R.string.psdk_sns_title_baidu));
        PassportPages.waitFor("baidu login", () -> PassportPages.toasts().contains(done));
        assertTrue(PassportManager.isLogin());
        assertEquals(1, com.iqiyi.passportsdk.PassportAccountInfo.getLoginType());
    }

    @Test
    public void weiboSignInEndsWithTheSdkError() {
        PhoneAccountActivity page = loginPage();
        PassportManager.getClient().getThirdPartyLogin().launchLoginWithCallback(page, page, null);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(WbAuthActivity.class.getName(), started.getComponent().getClassName());

        Activity weibo = Robolectric.buildActivity(WbAuthActivity.class, started).setup().get();
        assertTrue(weibo.isFinishing());
        assertTrue(PassportPages.toasts().toString(), PassportPages.toasts().contains("Weibo is not installed"));
        assertFalse(PassportManager.isLogin());
    }
}
