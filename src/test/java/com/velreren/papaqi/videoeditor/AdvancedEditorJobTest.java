package com.velreren.papaqi.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.ViewGroup;

import com.velreren.papaqi.R;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.ui.activity.VideoPreviewActivity;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.VideoSection;
import com.velreren.papaqi.videoeditor.ui.activity.VideoAdvancedEditorActivity;
import com.velreren.papaqi.videoeditor.ui.view.GPUSurfaceView;
import com.velreren.papaqi.videoeditor.ui.view.PPQHorizontalScrollViewWithDragAndDrop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import java.util.List;

/** Jobs 5.3 and 5.8: the advanced editor's section operations as the user taps them; the preview. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedEditorJobTest {
    private GPUSurfaceView player;

    @After
    public void tearDown() {
        if (player != null) {
            player.surfaceDestroyed(player.getHolder()); // leaves the engine free for the next player
        }
        Drafts.deleteAll();
    }

    private static void tap(Activity editor, int id) throws InterruptedException {
        Thread.sleep(510); // past the editor's 500 ms double-tap guard (wall clock)
        editor.findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 5.3. */
    @Test
    public void sectionsAreSpedUpDuplicatedDeletedAndRestored() throws Exception {
        Drafts.draft("film_edit", 4000, 6000);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoAdvancedEditor(home, "film_edit");
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(VideoAdvancedEditorActivity.class, open).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        PPQHorizontalScrollViewWithDragAndDrop gallery = editor.findViewById(R.id.hs_video_preview_gallery);
        player = editor.findViewById(R.id.sv_video_edit_player);
        player.surfaceCreated(player.getHolder()); // the display is ready: the first section plays
        assertEquals(4000, player.getPlayDuration());

        tap(editor, R.id.btn_play_speed);
        tap(editor, R.id.iv_play_speed_2);   // first section at 2x
        assertEquals(2000, player.getPlayDuration());
        tap(editor, R.id.btn_copy_video);    // its copy follows it and is selected
        assertEquals(3, gallery.getChildItemCount());
        tap(editor, R.id.btn_delete_video);  // the copy goes, undo is offered
        assertEquals(2, gallery.getChildItemCount());
        tap(editor, R.id.btn_repeal_edit_video);
        assertEquals(3, gallery.getChildItemCount());
        tap(editor, R.id.btn_delete_video);
        tap(editor, R.id.btn_cut_video);     // makes the removal final, cuts the 6 s section
        tap(editor, R.id.btn_confirm_cut_video);

        List<VideoSection> sections = EditorEngines.FilmDao.getSections("film_edit");
        assertEquals(2, sections.size());
        assertEquals(2.0f, sections.get(0).getPlaySpeed(), 0f);
        assertEquals(2000, sections.get(0).getFinalDuration());
        assertEquals(3000, sections.get(1).getCutEndTime());
        assertEquals(3000, sections.get(1).getFinalDuration());
    }

    /** Job 5.3: reverse asks for storage first, then transcodes the section into its reversed file. */
    @Test
    public void sectionIsReversedOnceStorageIsGranted() throws Exception {
        Drafts.draft("film_reverse", 4000);
        String source = EditorEngines.FilmDao.getSections("film_reverse").get(0).getVideoSectionPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), MediaFormat.createVideoFormat("video/avc", 720, 1280), new byte[8]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 720 * 1280 * 3 / 2, (in, out) -> out.put(new byte[out.remaining()])));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(720 * 1280 * 3 / 2, 720 * 1280 * 3 / 2, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoAdvancedEditor(home, "film_reverse");
        ActivityController<VideoAdvancedEditorActivity> controller = Robolectric.buildActivity(VideoAdvancedEditorActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup();
        Activity editor = controller.get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        tap(editor, R.id.btn_reverse_video);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, Shadows.shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(Shadows.shadowOf(editor).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        VideoSection section = EditorEngines.FilmDao.getSections("film_reverse").get(0);
        for (int i = 0; i < 100 && !section.isReversed(); i++) {
            Thread.sleep(100);
            section = EditorEngines.FilmDao.getSections("film_reverse").get(0);
        }
        assertTrue(section.isReversed());
        assertTrue(new File(section.getReversedVideoSectionPath()).length() > 0);
        controller.pause().stop().destroy(); // the user leaves: the shared editor fragment is free again
    }

    /** Job 5.8: the preview plays the film's sections one after the other. */
    @Test
    public void filmIsPreviewedWhole() throws Exception {
        FilmEntity film = Drafts.draft("film_preview", 4000, 6000);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoPreview(home, film);
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, open).setup().get();
        player = (GPUSurfaceView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);

        player.surfaceCreated(player.getHolder());
        assertEquals(10000, player.getPlayDuration());
    }
}
