package com.velreren.papaqi.ui;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.papaqi.config.ApiUrls;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import standin.ContentApiServer;

/** What the screen tests of the feed, plaza, search and user pages share. */
public final class Screens {

    private Screens() {
    }

    /** The content-API stand-in for one test, the app pointed at it; afterwards nobody is signed in. */
    public static class ContentApi extends ExternalResource {
        @Override
        protected void before() throws Throwable {
            ContentApiServer.start();
            ApiUrls.setServerHost(ContentApiServer.host());
        }

        @Override
        protected void after() {
            logout();
            ContentApiServer.stop();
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

    /** Signs the user in as the passport would, with a cookie the content-API stand-in knows. */
    public static void login(long uid) {
        String cookie = "test-cookie-" + uid;
        ContentApiServer.bindCookie(cookie, uid);
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.authcookie = cookie;
        response.setUserId(String.valueOf(uid));
        UserInfo user = new UserInfo();
        user.setLoginType(UserInfo.LoginType.LOGIN);
        user.setLoginResponse(response);
        PassportManager.setCurrentUser(user);
    }

    public static void logout() {
        PassportManager.setCurrentUser(new UserInfo());
    }

    /** The colour of the one-colour picture that the content-API stand-in serves at the url. */
    public static int servedColour(String url) throws IOException {
        try (InputStream picture = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(picture).getPixel(0, 0);
        }
    }
}
