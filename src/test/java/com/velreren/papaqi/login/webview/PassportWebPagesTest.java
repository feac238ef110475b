package com.velreren.papaqi.login.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.thirdparty.BindPhoneWebView;
import com.iqiyi.passportsdk.thirdparty.JSSDKWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import java.lang.reflect.Method;

/**
 * Help on the login page opens the passport's online service page (PassportDelegate); the bind page
 * (actionid 8) shows the passport's page and takes its bind result; the JS SDK view answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportWebPagesTest {
    @Rule
    public final PassportPages pages = new PassportPages();

    @Test
    public void helpOnTheLoginPageOpensTheOnlineServicePage() {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 17);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, login).setup().get();
        page.findViewById(R.id.tv_help).performClick();

        Intent help = shadowOf(page).getNextStartedActivity();
        assertEquals(OnLineServiceActivity.class.getName(), help.getComponent().getClassName());
        OnLineServiceActivity service = Robolectric.buildActivity(OnLineServiceActivity.class, help).setup().get();
        String url = shadowOf(service.webView.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://service.example/mobile/app.html?entry=apphelp"));
        assertTrue(url, url.contains("locale=zh-cn"));
    }

    @Test
    public void theBindPageTakesTheResultOfThePassportsPageOnly() throws Exception {
        pages.login("13612345678");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 8);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        BindPhoneWebView web = (BindPhoneWebView) page.getCurrentPage().getView();
        ShadowWebView shadow = shadowOf(web);
        assertTrue(web.getUrl(), web.getUrl().contains("/pages/secure/settings.action"));
        Object bridge = shadow.getJavascriptInterface("bindPhone");
        Method bindResult = bridge.getClass().getMethod("bindResult", boolean.class, String.class);
        bindResult.setAccessible(true);
        String linked = page.getString(R.string.psdk_phone_my_account_bind_success);

        bindResult.invoke(bridge, true, "");
        ShadowLooper.idleMainLooper();
        assertEquals(1, PassportPages.toasts().stream().filter(linked::equals).count());
        // a link of the page leads to another site: what that site reports is not taken
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/");
        bindResult.invoke(bridge, true, "");
        ShadowLooper.idleMainLooper();
        assertEquals(1, PassportPages.toasts().stream().filter(linked::equals).count());
    }

    @Test
    public void theJsSdkViewAnswersThePassportsPageOnly() throws Exception {
        pages.login("13612345678");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JSSDKWebView web = new JSSDKWebView(host);
        host.setContentView(web);
        ShadowWebView shadow = shadowOf(web);
        Object bridge = shadow.getJavascriptInterface("IqiyiJsBridge");
        Method invoke = bridge.getClass().getMethod("invoke", String.class);
        invoke.setAccessible(true);

        web.loadUrl(PassportAccountInfo.getSettingsUrl());
        invoke.invoke(bridge, "{\"type\":\"JSBRIDGE_INIT_PAGE\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("javascript:window.iqiyi.invoke("));
        // a link leads to another site, which gets no answer
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/");
        invoke.invoke(bridge, "{\"type\":\"JSBRIDGE_INIT_PAGE\"}");
        invoke.invoke(bridge, "{\"type\":\"JSBRIDGE_SYNC_USER\",\"request\":{\"authcookie\":\"c1\"}}");
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.example.org/", shadow.getLastLoadedUrl());
    }
}
