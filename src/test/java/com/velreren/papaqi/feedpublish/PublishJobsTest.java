package com.velreren.papaqi.feedpublish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iqiyi.sdk.upload.server.UploadServer;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.HashTag;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.videoeditor.Drafts;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.Screens;
import com.velreren.papaqi.ui.activity.VideoFeedPublishActivity;
import com.velreren.papaqi.userpage.DraftBoxJobTest;
import com.velreren.papaqi.utils.PageNavigator;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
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
    @Rule
    public final Screens.ContentApi api = new Screens.ContentApi();
    private UploadServer upload;

    @Before
    public void setUp() throws Exception {
        upload = new UploadServer(Files.createTempDirectory("uploadstore").toFile(), 4 * 1024 * 1024);
        String uploadHost = System.getProperty("papaqi.upload.host");
        System.setProperty("papaqi.upload.host",
                upload.start(uploadHost == null ? 0 : URI.create(uploadHost).getPort()));
        Screens.login(1006); // a new user, with no films yet
        assertTrue(LoginManager.isLoggedIn());
    }

    @After
    public void tearDown() {
        VideoFeedPublishManager.clearTasks();
        Drafts.deleteAll();
        upload.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void publishPageHandsTheFilmToThePipeline() throws Exception {
        FilmEntity film = Drafts.draft("film_page", 4000, 3000, 2000);
        ByteArrayOutputStream sections = new ByteArrayOutputStream();
        for (VideoSection section : EditorEngines.SectionDao.getSections("film_page")) {
            byte[] recorded = section.getVideoSectionPath().getBytes(StandardCharsets.UTF_8);
            Files.write(new File(section.getVideoSectionPath()).toPath(), recorded);
            sections.write(recorded);
        }
        HashTag topic = new HashTag();
        topic.setId("501");
        topic.setName("dance");
        film.addTag(topic);
        EditorEngines.DraftDao.saveFilm(film, false);
        Activity capture = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoFeedPublish(capture, "film_page");
        VideoFeedPublishActivity page = Robolectric.buildActivity(VideoFeedPublishActivity.class,
                Shadows.shadowOf(capture).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.input_edit)).setText("on the way home");
        // the volume panel tells that sections without a headset keep their volumes
        page.findViewById(R.id.rl_volume).performClick();
        assertTrue(page.findViewById(R.id.rl_volume_panel).findViewById(R.id.tv_can_not_change_volume_tip).isShown());
        page.findViewById(R.id.iv_confirm).performClick();
        // the film's topic shows as a label, which the user drops
        assertEquals("dance", ((TextView) page.findViewById(R.id.tv_topic)).getText().toString());
        page.findViewById(R.id.iv_delete_topic).performClick();
        assertNull(page.findViewById(R.id.tv_topic));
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
        // the film is the three sections in the order they were recorded
        assertArrayEquals(sections.toByteArray(), Files.readAllBytes(storedFilm(local.get(0)).toPath()));
    }

    @Test
    public void theVolumePanelShowsTheVolumesSavedWithAHeadsetFilm() throws Exception {
        FilmEntity film = Drafts.draft("film_volume", 3000);
        film.setAllVideoSectionWithHeadset(true);
        film.setMaterialVolume(200);
        film.setVoiceVolume(300);
        EditorEngines.DraftDao.saveFilm(film, false);
        Activity capture = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoFeedPublish(capture, "film_volume");
        VideoFeedPublishActivity page = Robolectric.buildActivity(VideoFeedPublishActivity.class,
                Shadows.shadowOf(capture).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.rl_volume).performClick();
        // material 200 of 300 and voice 300 of 500 both sit three quarters along their sliders
        assertEquals(75, ((SeekBar) page.findViewById(R.id.sb_publish_change_volume_material)).getProgress());
        assertEquals(75, ((SeekBar) page.findViewById(R.id.sb_publish_change_volume_voice)).getProgress());
    }

    @Test
    public void failedFilmAbovePieceSizeIsRetriedFromItsIconUploadedInPiecesAndPublished() throws Exception {
        FilmEntity film = Drafts.draft("film_pub", 7000);
        File composed = new File(VideoSectionManager.getVideoCachePath("film_pub"));
        composed.getParentFile().mkdirs();
        byte[] video = new byte[2500000];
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
        // the "me" tab lists it as failed; the user taps its retry icon
        PPQHomeActivity home = Robolectric.buildActivity(PPQHomeActivity.class).setup().get();
        home.findViewById(R.id.bottom_tab_personal).performClick();
        java.util.function.BooleanSupplier failed = () -> home.findViewById(R.id.upload_retry_icon) != null
                && home.findViewById(R.id.upload_retry_icon).isShown();
        waitFor(failed);
        // this run's first upload fails (the server takes no film this large yet); the user retries
        upload.setMaxFileSize(2000000);
        home.findViewById(R.id.upload_retry_icon).performClick();
        waitFor(() -> upload.callCount("/split_upload_request") == 1 && failed.getAsBoolean());
        upload.setMaxFileSize(4 * 1024 * 1024);
        home.findViewById(R.id.upload_retry_icon).performClick();
        waitFor(() -> VideoFeedPublishManager.getTasks().isEmpty());

        assertEquals(9, upload.callCount("/upload_piece"));
        assertTrue(VideoFeedPublishManager.getTasks().isEmpty());
        assertNull(EditorEngines.DraftDao.getFilm("film_pub"));
        List<FeedDetailEntity> local = EditorEngines.filterEngine.getFeedsByUid(Long.parseLong(LoginManager.getUserId()));
        assertEquals(1, local.size());
        assertEquals("my first reaction", local.get(0).getDescription());
        // the feed plays the file the uploader put on the upload server
        assertArrayEquals(video, Files.readAllBytes(storedFilm(local.get(0)).toPath()));
    }

    /** The file that the published feed plays, as the upload server stored it. */
    private File storedFilm(FeedDetailEntity published) throws Exception {
        JSONObject detail = new JSONObject(new String(readAll(new URL("http://" + ContentApiServer.host()
                + "/feed/get_feed_detail?feedId=" + published.getFeedId())), StandardCharsets.UTF_8));
        JSONObject feed = detail.getJSONObject("data");
        assertEquals(published.getDescription(), feed.getString("description"));
        String videoUrl = feed.getJSONArray("videoUrls").getString(0);
        return upload.storedFile(videoUrl.substring(videoUrl.lastIndexOf("/files/") + 7));
    }

    private static byte[] readAll(URL url) throws Exception {
        try (java.io.InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }
}
