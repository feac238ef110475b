package com.velreren.papaqi.videoeditor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.Shadows;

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
