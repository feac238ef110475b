package com.velreren.papaqi.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.papaqi.config.ApiUrls;

import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.android.video.ui.account.PassportPages;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import standin.ContentApiServer;

/** What the screen tests of the feed, plaza, search and user pages share. */
public final class Screens {

    private Screens() {
    }

    private static PassportPages passport;

    /**
     * The content-API stand-in for one test, the app pointed at it, and the passport stand-in
     * that it asks who a cookie belongs to; afterwards nobody is signed in.
     */
    public static class ContentApi implements TestRule {
        private final PassportPages pages = new PassportPages();

        @Override
        public Statement apply(Statement base, Description description) {
            return RuleChain.outerRule(pages).around(new ExternalResource() {
                @Override
                protected void before() throws Throwable {
                    passport = pages;
                    System.setProperty("ppq.passport.host", pages.server.host());
                    ContentApiServer.start();
                    ApiUrls.setServerHost(ContentApiServer.host());
                }

                @Override
                protected void after() {
                    // Forgotten without the logout broadcast: the pages that tests leave open keep
                    // their feeds (a logout empties every recommend list in this JVM).
                    PassportManager.setCurrentUser(new UserInfo());
                    ContentApiServer.stop();
                    System.clearProperty("ppq.passport.host");
                    passport = null;
                }
            }).apply(base, description);
        }
    }

    /** Runs the main looper until the condition holds (at most 5 s); answers the condition. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return condition.call();
    }

    /** The view, once laid out, if a user can see it: shown, with some of it on the screen. */
    public static View shown(View view) {
        ShadowLooper.idleMainLooper();
        assertTrue("not on the screen: " + view, view.isShown() && view.getGlobalVisibleRect(new Rect()));
        return view;
    }

    /** Taps the middle of a view that a user can see, as a finger does. */
    public static void tap(View view) {
        shown(view);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text of every shown TextView under the view, one a line. */
    public static String text(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Signs in, with an SMS code through the passport stand-in as the app does, the user that the
     * content data knows by this uid (the passport account of a phone of theirs).
     */
    public static void login(long uid) throws Exception {
        String phone = String.valueOf(13900000000L + uid);
        passport.server.addAccount("86", phone, String.valueOf(uid), ContentApiServer.nickname(uid));
        passport.login(phone);
    }

    /** The colour of the one-colour picture that the content-API stand-in serves at the url. */
    public static int servedColour(String url) throws IOException {
        try (InputStream picture = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(picture).getPixel(0, 0);
        }
    }
}
