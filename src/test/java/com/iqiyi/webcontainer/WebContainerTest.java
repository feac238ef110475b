package com.iqiyi.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iqiyi.webcontainer.interactive.QYWebContainer;
import com.iqiyi.webcontainer.interactive.QYWebCustomNav;
import com.iqiyi.webcontainer.webview.BridgerRegistry;
import com.velreren.papaqi.login.webview.CommonWebViewActivity;
import com.velreren.papaqi.utils.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    @Test
    public void opensPageWithNavBarTitleAndHostHeader() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:8080/help.html";
        PageNavigator.openCommonWebView(host, url, "Help");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        QYWebContainer container = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();

        WebView webView = container.getWebview();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());

        ViewGroup content = (ViewGroup) ((ViewGroup) container.findViewById(android.R.id.content)).getChildAt(0);
        QYWebCustomNav nav = (QYWebCustomNav) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("Help", nav.titleView.getText().toString());

        // the page reports its start and its title through the container's clients
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        assertEquals("网页由127.0.0.1提供", container.getWebPanel().getHeadView().getText().toString());
        shadow.getWebChromeClient().onReceivedTitle(webView, "Help centre");
        assertEquals("Help centre", nav.titleView.getText().toString());

        // no history: the finish button closes the container
        nav.finishButton.performClick();
        assertTrue(container.isFinishing());
    }

    @Test
    public void aPagesDebugToolsMessageStartsNoDebugToolsInAnAppThatIsNotDebuggable() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openCommonWebView(host, "http://127.0.0.1:8080/help.html", "Help");
        QYWebContainer container = Robolectric.buildActivity(CommonWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        WebView webView = container.getWebview();
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                "{\"IQIYIMobileContainerDebugTools\":1,\"url\":\"ws://127.0.0.1:9/\",\"id\":\"http://127.0.0.1:8080/help.html\"}", 1, "help.html");
        assertNull(BridgerRegistry.getInstance().getHandler("debugDemo"));
    }
}
