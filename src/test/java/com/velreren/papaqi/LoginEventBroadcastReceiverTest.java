package com.velreren.papaqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportManager;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.ui.Screens;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 1.20: a sign-in brings back the user's publish tasks once, however often the login page was
 * opened before it (the login broadcast and the receiver that PPQApplication registers), and a
 * logout clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginEventBroadcastReceiverTest {
    private static final String PHONE = "13912340020";
    @Rule
    public final PassportPages pages = new PassportPages();
    private ActivityController<PPQHomeActivity> home;

    @BeforeClass
    public static void newProcess() throws Exception {
        // Earlier tests' Applications in this JVM left their receivers in the one
        // LocalBroadcastManager: this test's app starts with a new one, as a new process does.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // the home's pages listen to the app's events for the process
        if (home != null) {
            home.pause().stop().destroy();
        }
        VideoFeedPublishManager.clearTasks();
        // the app's database outlives a test
        VideoSectionManager.deleteFilm("film-1");
    }

    @Test
    public void oneSignInLoadsThePublishTasksOnceAndLogoutClearsThem() throws Exception {
        // the account once signed in on this device left a submitted film behind
        pages.server.addAccount("86", PHONE, "1000020", "film maker");
        FilmEntity film = new FilmEntity();
        film.setFilmId("film-1");
        film.setUid("1000020");
        film.setStatus(FilmEntity.FilmStatus.SUBMITTED);
        EditorEngines.captureEngine.saveFilm(film, false);
        final List<Boolean> broadcasts = PassportPages.loginBroadcasts();

        // the Me tab's "Log in" opens the login page; the user leaves it and taps again
        home = Robolectric.buildActivity(PPQHomeActivity.class).setup();
        Screens.tap(home.get().findViewById(R.id.bottom_tab_personal));
        Screens.tap(home.get().findViewById(R.id.user_page_login_button));
        assertEquals(PhoneAccountActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        Screens.tap(home.get().findViewById(R.id.user_page_login_button));
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(org.velreren.android.video.ui.account.R.id.et_phone)).setText(PHONE);
        page.navigateToPage(PhoneAccountActivity.PageType.VERIFY_SMS_CODE.ordinal(),
                pages.sendCodeFromPage(page.findViewById(org.velreren.android.video.ui.account.R.id.tv_submit), PHONE));
        ShadowLooper.idleMainLooper();
        pages.typeCode(page.getWindow().getDecorView(), PHONE, false);
        PassportPages.waitFor("tasks", () -> !VideoFeedPublishManager.getTasks().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(true), broadcasts);
        assertEquals(1, VideoFeedPublishManager.getTasks().size());
        assertEquals("film-1", VideoFeedPublishManager.getTasks().get(0).getFilmId());

        PassportManager.logout();
        PassportPages.waitFor("no tasks", () -> VideoFeedPublishManager.getTasks().isEmpty());
        assertTrue(broadcasts.contains(false));
    }
}
