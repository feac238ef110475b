package com.velreren.papaqi.feedpublish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportModuleProvider;
import com.iqiyi.passportsdk.account.SmsVerifyCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.server.PassportServer;
import com.iqiyi.sdk.upload.server.UploadServer;
import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.login.BlockingPassportClient;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.videoeditor.Drafts;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.activity.VideoFeedPublishActivity;
import com.velreren.papaqi.userpage.DraftBoxJobTest;
import com.velreren.papaqi.utils.PageNavigator;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.passport.PassportCommunication;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.ContentApiServer;

/** Jobs 5.4 and 5.5: the publish page queues a film; the background pipeline uploads and publishes it. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {
    private static final String PHONE = "13900001111";
    private PassportServer passport;
    private UploadServer upload;

    @Before
    public void setUp() throws Exception {
        ContentApiServer.start();
        ApiUrls.setServerHost(ContentApiServer.host());
        upload = new UploadServer(Files.createTempDirectory("uploadstore").toFile(), 4 * 1024 * 1024);
        String uploadHost = System.getProperty("papaqi.upload.host");
        System.setProperty("papaqi.upload.host",
                upload.start(uploadHost == null ? 0 : URI.create(uploadHost).getPort()));
        passport = new PassportServer().start();
        com.iqiyi.passportsdk.a.f.a_2 config = new com.iqiyi.passportsdk.a.f.a_2();
        config.a(new BlockingPassportClient());
        PassportManager.init(RuntimeEnvironment.getApplication(), config.a());
        ModuleManager.getInstance().registerModule("passport", PassportModuleProvider.getInstance());
        PassportManager.setServerHost(passport.host());
        logIn();
    }

    @After
    public void tearDown() {
        VideoFeedPublishManager.clearTasks();
        Drafts.deleteAll();
        PassportManager.logout();
        PassportManager.setServerHost(null);
        ModuleManager.getInstance().registerModule("passport", PassportCommunication.getInstance());
        passport.stop();
        upload.stop();
        ContentApiServer.stop();
    }

    private void logIn() {
        PassportManager.getApi().sendCellphoneAuthCode("1", PHONE, "86", "", "", "", "1", "", "", "", "")
                .send(new ResponseCallback<JSONObject>() {
                });
        PassportManager.verifySmsLogin(1, "86", PHONE, passport.smsCodeFor("86", PHONE), new SmsVerifyCallback() {
            @Override
            public void onSuccess(String token, boolean newUser) {
                PassportManager.loginBySmsToken("86", PHONE, token, null);
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onNetworkError() {
            }
        });
        assertTrue(LoginManager.isLoggedIn());
        ContentApiServer.bindCookie(LoginManager.getAuthCookie(), Long.parseLong(LoginManager.getUserId()));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void publishPageHandsTheFilmToThePipeline() throws Exception {
        Drafts.draft("film_page", 4000, 3000);
        Activity capture = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoFeedPublish(capture, "film_page");
        VideoFeedPublishActivity page = Robolectric.buildActivity(VideoFeedPublishActivity.class,
                Shadows.shadowOf(capture).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.input_edit)).setText("on the way home");
        page.findViewById(R.id.ppq_next_button_text).performClick();
        // on a mobile network the page asks first
        Dialog ask = ShadowDialog.getLatestDialog();
        if (ask != null && ask.isShowing()) {
            DraftBoxJobTest.click(ask, page.getString(R.string.ppq_post_feed));
        }
        waitFor(page::isFinishing);

        assertTrue(page.isFinishing());
        // the task's sections are composed into the film, which is uploaded and published
        waitFor(() -> VideoFeedPublishManager.getTasks().isEmpty());
        assertNull(EditorEngines.DraftDao.getFilm("film_page"));
        List<FeedDetailEntity> local = EditorEngines.filterEngine.getFeedsByUid(Long.parseLong(LoginManager.getUserId()));
        assertEquals(1, local.size());
        assertEquals("on the way home", local.get(0).getDescription());
    }

    @Test
    public void submittedFilmIsReloadedAtStartRetriedUploadedAndPublished() throws Exception {
        FilmEntity film = Drafts.draft("film_pub", 7000);
        File composed = new File(VideoSectionManager.getVideoCachePath("film_pub"));
        composed.getParentFile().mkdirs();
        byte[] video = new byte[300000];
        new java.util.Random(7).nextBytes(video);
        Files.write(composed.toPath(), video);
        film.setFilmPath(composed.getPath());
        film.setStatus(FilmEntity.FilmStatus.COMPOSED);
        film.setUid(LoginManager.getUserId());
        film.setSubmittedTime(String.valueOf(System.currentTimeMillis()));
        film.setVideoDescription("my first reaction");
        EditorEngines.DraftDao.saveFilm(film, false);

        // what the app does at start: the submitted films come back as failed tasks
        VideoFeedPublishManager.loadTasks();
        assertEquals(1, VideoFeedPublishManager.countFailedTasks());
        TaskFeedManager.addTask("film_pub");
        waitFor(() -> VideoFeedPublishManager.getTasks().isEmpty());

        assertTrue(VideoFeedPublishManager.getTasks().isEmpty());
        assertNull(EditorEngines.DraftDao.getFilm("film_pub"));
        List<FeedDetailEntity> local = EditorEngines.filterEngine.getFeedsByUid(Long.parseLong(LoginManager.getUserId()));
        assertEquals(1, local.size());
        JSONObject detail = new JSONObject(new String(readAll(new URL("http://" + ContentApiServer.host()
                + "/feed/get_feed_detail?feedId=" + local.get(0).getFeedId())), StandardCharsets.UTF_8));
        JSONObject feed = detail.getJSONObject("data");
        assertEquals("my first reaction", feed.getString("description"));
        // the feed plays the file the uploader put on the upload server
        String videoUrl = feed.getJSONArray("videoUrls").getString(0);
        String fileId = videoUrl.substring(videoUrl.lastIndexOf("/files/") + 7);
        assertArrayEquals(video, Files.readAllBytes(upload.storedFile(fileId).toPath()));
    }

    private static byte[] readAll(URL url) throws Exception {
        try (java.io.InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }
}
