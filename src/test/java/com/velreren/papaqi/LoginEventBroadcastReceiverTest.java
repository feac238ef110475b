package com.velreren.papaqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.PassportManager;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.feedpublish.FilmTaskEntity;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.login.account.LoginManager;
import com.velreren.papaqi.userpage.ui.activity.SettingActivity;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PassportPages;


/**
 * Job 1.20: a sign-in started in the app brings back the user's publish tasks, and a logout
 * clears them (the login broadcast and the receiver that PPQApplication registers).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginEventBroadcastReceiverTest {
    private static final String PHONE = "13912340020";
    @Rule
    public final PassportPages pages = new PassportPages();

    @After
    public void tearDown() {
        VideoFeedPublishManager.clearTasks();
        // the app's database outlives a test
        VideoSectionManager.deleteFilm("film-1");
    }

    @Test
    public void signInLoadsAndLogoutClearsPublishTasks() throws Exception {
        // the account once signed in on this device left a submitted film behind
        pages.login(PHONE);
        String uid = PassportManager.getCurrentUser().getLoginResponse().getUserId();
        PassportManager.logout();
        FilmEntity film = new FilmEntity();
        film.setFilmId("film-1");
        film.setUid(uid);
        film.setStatus(FilmEntity.FilmStatus.SUBMITTED);
        EditorEngines.captureEngine.saveFilm(film, false);

        LoginManager.login(Robolectric.buildActivity(SettingActivity.class).setup().get(), null);
        pages.login(PHONE);
        // (each earlier test's Application registered its receiver too: all of them load the same film)
        PassportPages.waitFor("tasks", () -> !VideoFeedPublishManager.getTasks().isEmpty());
        for (FilmTaskEntity task : VideoFeedPublishManager.getTasks()) {
            assertEquals("film-1", task.getFilmId());
        }

        PassportManager.logout();
        PassportPages.waitFor("no tasks", () -> VideoFeedPublishManager.getTasks().isEmpty());
        assertTrue(VideoFeedPublishManager.getTasks().isEmpty());
    }
}
