package com.velreren.papaqi.login.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

/** Help on the login page opens the passport's online service page (PassportDelegate). */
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
}
