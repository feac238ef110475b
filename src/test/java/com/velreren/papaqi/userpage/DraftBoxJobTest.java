package com.velreren.papaqi.userpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.capture.reaction.ReactionCaptureActivity;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.ui.Screens;
import com.velreren.papaqi.userpage.ui.activity.DraftBoxActivity;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.videoeditor.Drafts;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Job 5.6: the draft box lists the capture drafts, resumes one in capture and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class DraftBoxJobTest {

    @Before
    public void setUp() {
        // the app's database outlives a test
        for (FilmEntity draft : EditorEngines.DraftDao.getDrafts()) {
            VideoSectionManager.deleteFilm(draft.getFilmId());
        }
    }

    @After
    public void tearDown() {
        Drafts.deleteAll();
        VideoSectionManager.deleteFilm("film_without_sections");
    }

    @Test
    public void draftsAreListedResumedAndDeleted() throws Exception {
        String older = Drafts.draft("film_old", 4000).getFilmId();
        Thread.sleep(5);
        FilmEntity newer = Drafts.draft("film_new", 3000, 5000);
        String sectionFile = EditorEngines.FilmDao.getSections("film_new").get(0).getVideoSectionPath();
        FilmEntity empty = new FilmEntity();
        empty.setFilmId("film_without_sections");
        EditorEngines.DraftDao.saveFilm(empty, false);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openDraftBox(home);
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class, open).setup().get();
        RecyclerView list = box.findViewById(R.id.recycler_view_draft_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // a film without sections is no draft; the newest edit comes first
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.iv_draft_cover).performClick();
        Intent resume = Shadows.shadowOf(box).getNextStartedActivity();
        assertEquals(ReactionCaptureActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(newer.getFilmId(), resume.getStringExtra("draft_film_id_key"));

        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        click(ShadowDialog.getLatestDialog(), box.getString(R.string.video_edit_op_delete));
        ShadowLooper.idleMainLooper();
        assertNull(EditorEngines.DraftDao.getFilm("film_new"));
        // the app deletes the sections on its database thread
        assertTrue(Screens.waitFor(() -> EditorEngines.FilmDao.getSections("film_new").isEmpty()));
        assertTrue(!new File(sectionFile).exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(older, EditorEngines.DraftDao.getFilm(older).getFilmId());
    }

    /** Clicks the button of a ConfirmDialog that shows this text. */
    public static void click(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        button.performClick();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
