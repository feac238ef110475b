package com.velreren.papaqi.capture.reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.material.http.entity.ReactionMaterialEntity;
import com.velreren.papaqi.ui.view.FilterScrollView;
import com.velreren.papaqi.ui.activity.VideoFeedPublishActivity;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.videocapture.camera.CameraManager;
import com.velreren.papaqi.videoeditor.Drafts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/** Job 5.1: a capture draft is resumed in capture, records one more section; "next" leads on only past the 6 s minimum. */
@RunWith(RobolectricTestRunner.class)
public class ReactionCaptureJobTest {

    @After
    public void tearDown() {
        Drafts.deleteAll();
    }

    private static ReactionCaptureActivity resume(String filmId) {
        Activity box = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openReactionCaptureDraft(box, filmId);
        Intent open = Shadows.shadowOf(box).getNextStartedActivity();
        ReactionCaptureActivity capture = Robolectric.buildActivity(ReactionCaptureActivity.class, open).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return capture;
    }

    @Test
    public void nextLeadsToPublishingOnlyPastTheMinimum() throws Exception {
        Drafts.draft("film_short", 4000);
        ReactionCaptureActivity capture = resume("film_short");
        assertFalse(capture.isFinishing());
        capture.findViewById(R.id.ppq_next_button_text).performClick();
        assertNull(Shadows.shadowOf(capture).getNextStartedActivity());

        Drafts.draft("film_long", 4000, 3000);
        capture = resume("film_long");
        capture.findViewById(R.id.ppq_next_button_text).performClick();
        Intent next = Shadows.shadowOf(capture).getNextStartedActivity();
        assertEquals(VideoFeedPublishActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mobileDataWarningShowsTheMaterialSizeInACommaLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // writes 1,50 for 1.5
        try {
            ReactionMaterialEntity material = new ReactionMaterialEntity();
            material.setId(304L);
            material.setCoverUrl("http://127.0.0.1:9/m304.mp4"); // the video
            material.setDesc("http://127.0.0.1:9/m304.png"); // the cover
            material.setCount(1572864); // 1.5 MB
            Bundle bundle = new Bundle();
            bundle.putParcelable("reactionMaterialEntityKey", material);
            Activity search = Robolectric.buildActivity(Activity.class).setup().get();
            PageNavigator.openReactionCaptureWithBundle(search, bundle);
            Intent open = Shadows.shadowOf(search).getNextStartedActivity();
            ReactionCaptureActivity capture = Robolectric.buildActivity(ReactionCaptureActivity.class, open).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Robolectric's network is mobile data: the download waits for the user
            TextView warning = capture.findViewById(R.id.tv_material_no_wifi_downloading_tip);
            assertEquals("Downloading the material uses 1.5MB流量", warning.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theFilterRowCanBeFilledAgain() throws Exception {
        Drafts.draft("film_filters", 4000);
        FilterScrollView filters = resume("film_filters").findViewById(R.id.filter_scroll_view);
        filters.setItems(filters.getContext(), Arrays.asList("Warm", "Cool"), null);
        filters.selectItem(1);
        assertEquals(1, filters.getChildCount());
        assertEquals(2, ((ViewGroup) filters.getChildAt(0)).getChildCount());
        assertTrue(((ViewGroup) filters.getChildAt(0)).getChildAt(1).isSelected());
    }

    @Test
    public void recordingStoresOneMoreSection() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowStatFs.registerStats("/", 200000, 200000, 200000); // 780 MB free
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        for (int id = 0; id < 2; id++) Camera.open(id).getParameters().set("max-num-detected-faces-hw", "4"); // cameras that detect faces
        String material = Drafts.draft("film_rec", 4000).getMaterialVideoPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(material), MediaFormat.createVideoFormat("video/avc", 720, 1280), new byte[30]);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0); // the first frame shows
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(material), info);
        ReactionCaptureActivity capture = resume("film_rec");
        // The system makes the material view's surface and the camera view's GL surface.
        TextureView materialView = capture.findViewById(R.id.player_surface_view);
        SurfaceTexture texture = new SurfaceTexture(0);
        materialView.setSurfaceTexture(texture);
        materialView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 1280);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        GLSurfaceView.Renderer gl = ReflectionHelpers.getField(capture.findViewById(R.id.camera_glview), "mRenderer");
        gl.onSurfaceCreated((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (o, m, a) -> "gpu"), null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ReflectionHelpers.getField(CameraManager.getInstance().getCamera(), "mFaceDetectionRunning")); // the preview looks for faces

        capture.findViewById(R.id.lav_capture).performClick();
        for (int frame = 0; frame < 6; frame++) { // the timer reads the real clock
            gl.onDrawFrame(null);
            Thread.sleep(450);
            ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        }
        capture.findViewById(R.id.lav_capture).performClick();
        gl.onDrawFrame(null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, EditorEngines.FilmDao.getSections("film_rec").size());
    }
}
