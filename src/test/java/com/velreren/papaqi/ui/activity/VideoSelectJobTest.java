package com.velreren.papaqi.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velreren.papaqi.R;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.userpage.DraftBoxJobTest;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.videoeditor.Drafts;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 5.7: a video of the phone's gallery is picked, copied into a new film and handed to the publish page. */
@RunWith(RobolectricTestRunner.class)
public class VideoSelectJobTest {
    private static final List<Object[]> gallery = new ArrayList<>();

    /** The phone's media store, listing the videos of this test. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : gallery) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String video(String name, long durationMs, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), content);
        String path = file.getPath();
        Drafts.decodable(path, 720, 1280, durationMs);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 720, 1280);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[64]);
        gallery.add(new Object[]{path, (long) content.length, durationMs});
        return path;
    }

    private String filmId;

    @After
    public void tearDown() {
        if (filmId != null) {
            VideoSectionManager.deleteFilm(filmId);
        }
    }

    @Test
    public void pickedVideoBecomesAFilmOnThePublishPage() throws Exception {
        gallery.clear();
        byte[] content = new byte[20000];
        new java.util.Random(3).nextBytes(content);
        video("short.mp4", 4999, new byte[100]);
        video("holiday.mp4", 12000, content);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000); // about 2 GB free

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoSelect(home, "upload_video");
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class, open).setup().get();
        RecyclerView grid = (RecyclerView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.getAdapter().getItemCount());

        // under five seconds is refused
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(DraftBoxJobTest.find(ShadowToast.getLatestToast().getView(), picker.getString(R.string.upload_material_duration_short)));
        assertNull(Shadows.shadowOf(picker).getNextStartedActivity());

        grid.getChildAt(1).performClick();
        Intent publish = null;
        for (int i = 0; i < 250 && publish == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            publish = Shadows.shadowOf(picker).getNextStartedActivity();
        }
        assertEquals(VideoFeedPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("film_local", publish.getStringExtra("film_from"));
        filmId = publish.getStringExtra("film_id");
        FilmEntity film = EditorEngines.DraftDao.getFilm(filmId);
        assertEquals(FilmEntity.FilmType.LOCAL_VIDEO, film.getFilmType());
        List<VideoSection> sections = EditorEngines.FilmDao.getSections(filmId);
        assertEquals(1, sections.size());
        assertArrayEquals(content, Files.readAllBytes(new File(sections.get(0).getVideoSectionPath()).toPath()));
        assertTrue(picker.isFinishing());
        // the publish page plays the copy, which reads as the picked video
        Robolectric.buildActivity(VideoFeedPublishActivity.class, publish).setup();
    }
}
