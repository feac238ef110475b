package com.velreren.papaqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.StateCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.feedpublish.FilmTaskEntity;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.login.account.LoginManager;
import com.velreren.papaqi.userpage.ui.activity.SettingActivity;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 1.20: the login broadcast brings back the signed-in user's publish tasks, and a logout after
 * a login started in the app clears them (the receiver that PPQApplication registers).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginEventBroadcastReceiverTest {
    private List<StateCallback> callbacks;
    private final List<StateCallback> before = new ArrayList<>();

    @After
    public void tearDown() {
        // PassportManager outlives the test: drop the callback that the login below registered.
        callbacks.retainAll(before);
        PassportManager.setCurrentUser(new UserInfo());
        VideoFeedPublishManager.clearTasks();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginLoadsAndLogoutClearsPublishTasks() throws Exception {
        Field field = PassportManager.class.getDeclaredField("stateCallbacks");
        field.setAccessible(true);
        callbacks = (List<StateCallback>) field.get(null);
        before.addAll(callbacks);
        FilmEntity film = new FilmEntity();
        film.setFilmId("film-1");
        film.setUid("1001");
        film.setStatus(FilmEntity.FilmStatus.SUBMITTED);
        EditorEngines.captureEngine.saveFilm(film, false);
        UserInfo.LoginResponse user = new UserInfo.LoginResponse();
        user.setUserId("1001");
        user.authcookie = "cookie-1001";
        PassportManager.onLoginSuccess(user);

        LoginManager.sendLoginEventBroadcast(true);
        ShadowLooper.idleMainLooper();
        // (each earlier test's Application registered its receiver too: all of them load the same film)
        assertFalse(VideoFeedPublishManager.getTasks().isEmpty());
        for (FilmTaskEntity task : VideoFeedPublishManager.getTasks()) {
            assertEquals("film-1", task.getFilmId());
        }

        LoginManager.login(Robolectric.buildActivity(SettingActivity.class).setup().get(), null);
        PassportManager.logout();
        ShadowLooper.idleMainLooper();
        assertTrue(VideoFeedPublishManager.getTasks().isEmpty());
    }
}
