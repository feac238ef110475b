package org.velreren.android.video.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.login.account.LoginManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.login2.LoginPreferences;

import java.util.ArrayList;
import java.util.List;

import standin.ContentApiServer;

/**
 * Login started from the app (LoginManager.login) through the account page stack against the
 * passport stand-in, with the app's own passport set-up (PPQApplication -> PassportDelegate).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountLoginTest {
    private static final String PHONE = "13912345678";
    @Rule
    public final PassportPages pages = new PassportPages();

    /** The message of the dialog a page shows once its request has answered (not the loading one). */
    private static String message(PhoneAccountActivity page) throws Exception {
        final String loading = page.getString(R.string.psdk_loading_wait);
        PassportPages.waitFor("message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !loading.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return text;
    }

    private static boolean onScreen(View view, Rect window) {
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && window.contains(shown) && shown.height() > 0;
    }

    @Test
    public void smsLoginFromTheAppThenLogout() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> seen = new ArrayList<>();
        DataEventBus.observe(new String[]{"ppq_login_success", "ppq_logout"}, host, new DataReactListener<DataReactEvent>() {
            @Override
            public void onChanged(DataReactEvent event) {
                seen.add(event.getType());
            }
        });
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add("broadcast:" + intent.getBooleanExtra("login_event_key", true));
            }
        }, new IntentFilter("login_event_broadcast_action"));
        LoginManager.login(host, new LoginManager.LoginCallback() {
            @Override
            public void onLoginResult(boolean success) {
                seen.add("result:" + success);
            }
        });
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PhoneAccountActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(17, started.getIntExtra("actionid", 0));

        final PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(PhoneAccountActivity.PageType.LOGIN_SMS.ordinal(), page.getCurrentPageId());
        TextView submit = (TextView) page.findViewById(R.id.tv_submit);
        EditText phone = (EditText) page.findViewById(R.id.et_phone);
        // An empty phone: the server's refusal is shown; a short one turns the button off.
        submit.performClick();
        assertEquals("phone number is empty (P00101)", message(page));
        phone.setText("1391234");
        assertFalse(submit.isEnabled());
        phone.setText(PHONE);
        assertTrue(submit.isEnabled());
        // the phone field and its button are on screen, the button reads as what it does
        Rect window = new Rect(0, 0, page.getWindow().getDecorView().getWidth(), page.getWindow().getDecorView().getHeight());
        assertTrue(onScreen(phone, window) && onScreen(submit, window));
        assertEquals("Get code", submit.getText().toString());
        Bundle codePage = pages.sendCodeFromPage(submit, PHONE);
        assertEquals(PhoneAccountActivity.PageType.LOGIN_SMS.ordinal(), page.getCurrentPageId());
        page.navigateToPage(PhoneAccountActivity.PageType.VERIFY_SMS_CODE.ordinal(), codePage);
        ShadowLooper.idleMainLooper();

        // A wrong code: the server's message is shown, nobody is logged in.
        View root = page.getWindow().getDecorView();
        pages.typeCode(root, PHONE, true);
        assertEquals("the verification code is wrong", message(page));
        assertFalse(PassportManager.isLogin());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        pages.typeCode(root, PHONE, false);
        PassportPages.waitFor("login", () -> seen.contains("ppq_login_success"));
        assertTrue(PassportManager.isLogin());
        assertEquals(1, pages.server.sessionCount());
        assertTrue(seen.toString(), seen.contains("result:true"));
        PassportPages.waitFor("page closes", page::isFinishing);

        PassportManager.logout();
        PassportPages.waitFor("logout", () -> pages.server.sessionCount() == 0 && seen.contains("broadcast:false"));
        assertTrue(seen.toString(), seen.contains("ppq_logout"));
    }

    @Test
    public void theShownLoginPageReachesThePingbackServer() throws Exception {
        ContentApiServer.start();
        String statsHost = System.getProperty("ppq.stats.host");
        System.setProperty("ppq.stats.host", ContentApiServer.host());
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            LoginManager.login(host, null);
            Robolectric.buildActivity(PhoneAccountActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            // the passport's own pingback (the app's go to /v5/ppq/)
            PassportPages.waitFor("pingbacks", () -> ContentApiServer.pingbackCount("alt/act") > 0);
        } finally {
            System.setProperty("ppq.stats.host", statsHost);
            ContentApiServer.stop();
        }
    }

    @Test
    public void aSignedOutStartOpensNoReloginPage() {
        ActivityController<PPQHomeActivity> home = Robolectric.buildActivity(PPQHomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        for (Intent started; (started = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals(GuideReLoginActivity.class.getName(), started.getComponent().getClassName());
        }
        // the home's pages listen to the app's events for the process: they must not hear later tests'
        home.pause().stop().destroy();
    }

    /** Signs the phone in on the login page that the home's Me tab opens: the phone, then the code texted to it. */
    private void signInFromTheMeTab(PPQHomeActivity home) throws Exception {
        com.velreren.papaqi.ui.Screens.tap(home.findViewById(com.velreren.papaqi.R.id.bottom_tab_personal));
        com.velreren.papaqi.ui.Screens.tap(home.findViewById(com.velreren.papaqi.R.id.user_page_login_button));
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.et_phone)).setText(PHONE);
        page.navigateToPage(PhoneAccountActivity.PageType.VERIFY_SMS_CODE.ordinal(), pages.sendCodeFromPage(page.findViewById(R.id.tv_submit), PHONE));
        ShadowLooper.idleMainLooper();
        pages.typeCode(page.getWindow().getDecorView(), PHONE, false);
        PassportPages.waitFor("login", PassportManager::isLogin);
    }

    /** The login page opened for the last user of an SMS login: its re-login page shows that user's masked phone. */
    private static PhoneAccountActivity reloginPage(Intent login) {
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, login).setup().get();
        assertEquals(PhoneAccountActivity.PageType.LOGIN_RESMS.ordinal(), page.getCurrentPageId());
        assertEquals("+86 139****5678", ((TextView) page.findViewById(R.id.tv_relogin_name)).getText().toString());
        return page;
    }

    @Test
    public void afterALogoutFromSettingsTheReloginPageSendsTheCodeToTheLastPhone() throws Exception {
        ActivityController<PPQHomeActivity> home = Robolectric.buildActivity(PPQHomeActivity.class).setup();
        signInFromTheMeTab(home.get());
        // the Me tab's settings log the user out
        com.velreren.papaqi.ui.Screens.tap(home.get().findViewById(com.velreren.papaqi.R.id.iv_setting));
        android.app.Activity settings = Robolectric.buildActivity(com.velreren.papaqi.userpage.ui.activity.SettingActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        com.velreren.papaqi.ui.Screens.tap(settings.getWindow().getDecorView().findViewWithTag(com.velreren.papaqi.R.string.ppq_setting_logout));
        // a new start: once the signed-out user is saved, the app's passport set-up reads it again
        PassportPages.waitFor("user saved", () -> new com.velreren.papaqi.login.UserStore(settings).getUserInfo().getLoginType() == UserInfo.LoginType.LOGOUT);
        com.velreren.papaqi.login.PassportDelegate.initPassport(RuntimeEnvironment.getApplication());

        // the Me tab's "Log in" opens the re-login page; its "Get code" texts the last user's phone
        com.velreren.papaqi.ui.Screens.tap(home.get().findViewById(com.velreren.papaqi.R.id.user_page_login_button));
        PhoneAccountActivity page = reloginPage(shadowOf(home.get()).getNextStartedActivity());
        pages.sendCodeFromPage(page.findViewById(R.id.tv_submit), PHONE);
        home.pause().stop().destroy();
    }

    @Test
    public void theReloginGuideSignsInAgainThroughTheApp() throws Exception {
        ActivityController<PPQHomeActivity> earlier = Robolectric.buildActivity(PPQHomeActivity.class).setup();
        signInFromTheMeTab(earlier.get());
        earlier.pause().stop().destroy();
        // the session ends on the server (signed out elsewhere); the app still holds its cookie
        PassportManager.getApi().logout(PassportManager.getCurrentUser().getLoginResponse().authcookie)
                .send(new com.iqiyi.passportsdk.api.request.ResponseCallback<org.json.JSONObject>() {
                });
        PassportPages.waitFor("session ended", () -> pages.server.sessionCount() == 0);
        final List<Boolean> broadcasts = PassportPages.loginBroadcasts();

        // the app's next start checks the login and opens the guide; its "Log in again" opens the login page
        ActivityController<PPQHomeActivity> home = Robolectric.buildActivity(PPQHomeActivity.class).setup();
        final Intent[] guide = new Intent[1];
        PassportPages.waitFor("guide", () -> {
            for (Intent started; guide[0] == null && (started = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
                guide[0] = GuideReLoginActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null;
            }
            return guide[0] != null;
        });
        GuideReLoginActivity guidePage = Robolectric.buildActivity(GuideReLoginActivity.class, guide[0]).setup().get();
        com.velreren.papaqi.ui.Screens.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Intent login = shadowOf(guidePage).getNextStartedActivity();
        assertEquals(PhoneAccountActivity.class.getName(), login.getComponent().getClassName());
        // the last user's re-login page: "Get code", then the code texted to the phone
        PhoneAccountActivity page = reloginPage(login);
        Bundle codePage = pages.sendCodeFromPage(page.findViewById(R.id.tv_submit), PHONE);
        codePage.putInt("page_action_vcode", 5);
        page.navigateToPage(PhoneAccountActivity.PageType.VERIFY_SMS_CODE.ordinal(), codePage);
        ShadowLooper.idleMainLooper();
        pages.typeCode(page.getWindow().getDecorView(), PHONE, false);
        PassportPages.waitFor("login broadcast", () -> broadcasts.contains(true));
        // the Me tab shows the user, not its "Log in"
        com.velreren.papaqi.ui.Screens.tap(home.get().findViewById(com.velreren.papaqi.R.id.bottom_tab_personal));
        assertFalse(home.get().findViewById(com.velreren.papaqi.R.id.user_page_login_button).isShown());
        home.pause().stop().destroy();
    }

    @Test
    public void aSignedOutAccountGetsTheReloginPages() {
        UserInfo user = new UserInfo();
        user.setLoginType(UserInfo.LoginType.LOGOUT);
        user.setUserAccount(PHONE);
        user.setAreaCode("86");
        PassportManager.setCurrentUser(user);
        Intent login = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 17);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, login).setup().get();
        assertEquals(PhoneAccountActivity.PageType.LOGIN_REPWD.ordinal(), page.getCurrentPageId());

        LoginPreferences.setLastLoginWay("LoginBySMSUI");
        page = Robolectric.buildActivity(PhoneAccountActivity.class, login).setup().get();
        assertEquals(PhoneAccountActivity.PageType.LOGIN_RESMS.ordinal(), page.getCurrentPageId());
    }

    @Test
    public void theUpSmsPageOffersItsRetryAgainWhenTheServerRefuses() throws Exception {
        // the lite verify pages open the up-SMS page so (actionid 26); the stand-in refuses its info request
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 26)
                .putExtra("phoneNumber", PHONE).putExtra("areaCode", "86");
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        assertEquals(PhoneAccountActivity.PageType.VERIFY_UP_SMS.ordinal(), page.getCurrentPageId());
        View retry = page.findViewById(R.id.sms_error_layout);
        PassportPages.waitFor("answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        retry.performClick();
        PassportPages.waitFor("answer to the retry", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, retry.getVisibility());
    }
}
