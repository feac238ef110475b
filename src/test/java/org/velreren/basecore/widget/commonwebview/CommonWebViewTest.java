package org.velreren.basecore.widget.commonwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest {

    @After
    public void tearDown() {
        UrlMapperRegistry.getInstance().setMapper(null);
    }

    @Test
    public void loadsPagesThroughTheUrlMapperSetAtStart() {
        // PPQApplication sets the app's mapper at start; this one points pages at this machine
        UrlMapperRegistry.getInstance().setMapper(new WebViewCallbacks.UrlMapper() {
            @Override
            public String mapUrl(String url) {
                return url.replace("https://help.example", "http://127.0.0.1:8080");
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebView webView = new CommonWebView(activity);
        activity.setContentView(webView.getRootView());

        webView.loadUrl("https://help.example/faq.html");
        ShadowWebView shadow = shadowOf(webView.getWebView());
        assertEquals("http://127.0.0.1:8080/faq.html", shadow.getLastLoadedUrl());

        // a failed load shows the retry page; no history, so back closes the page
        webView.getWebViewClient().onReceivedError(webView.getWebView(), -2, "offline", "http://127.0.0.1:8080/faq.html");
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) webView.getWebView().getParent()).getChildAt(2).getVisibility());
        webView.onBackPressed(true);
        assertTrue(activity.isFinishing());
    }

    /** A link within the app's own domains keeps the JS bridge; a link to another site loses it. */
    @Test
    public void onlyTheAppsOwnPagesGetTheJsBridge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebView webView = new CommonWebView(activity);
        activity.setContentView(webView.getRootView());

        webView.getWebViewClient().shouldOverrideUrlLoading(webView.getWebView(), "https://m.video-site.example/help.html");
        assertTrue(webView.isJsBridgeEnabled());
        webView.getWebViewClient().shouldOverrideUrlLoading(webView.getWebView(), "https://www.example.org/");
        assertFalse(webView.isJsBridgeEnabled());
    }

    /** A news page that fails with no offline copy saved shows the retry page too. */
    @Test
    public void failedNewsPageWithoutOfflineCopyShowsTheRetryPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebView webView = new CommonWebView(activity);
        activity.setContentView(webView.getRootView());

        webView.getWebViewClient().onReceivedError(webView.getWebView(), -2, "offline", "http://m.toutiao.videoapp.example/top_news.html");
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) webView.getWebView().getParent()).getChildAt(2).getVisibility());
    }
}
