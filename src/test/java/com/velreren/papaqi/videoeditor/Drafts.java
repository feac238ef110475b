package com.velreren.papaqi.videoeditor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test data: a capture draft saved the way capture saves one (the film, then a section per recorded file). */
public class Drafts {
    private static final List<String> made = new ArrayList<>();

    /** Writes a recorded file of the given length (ms) where capture writes it and returns its path. */
    public static String recordedFile(String filmId, long durationMs) throws Exception {
        Thread.sleep(2); // paths and section ids come from the clock
        String path = VideoSectionManager.createVideoPath(filmId);
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[4096]);
        decodable(path, 720, 1280, durationMs);
        return path;
    }

    /** What the device's decoder reads from the video at this path: its size, length and a frame. */
    public static void decodable(String path, int width, int height, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        Bitmap frame = Bitmap.createBitmap(width / 10, height / 10, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame); // getFrameAtTime()
    }

    /** Deletes the films made here; the app's database outlives a test. */
    public static void deleteAll() {
        for (String filmId : made) {
            VideoSectionManager.deleteFilm(filmId);
        }
        made.clear();
    }

    /** A reaction-capture draft with one section per duration. */
    public static FilmEntity draft(String filmId, long... sectionDurationsMs) throws Exception {
        FilmEntity film = new FilmEntity();
        film.setFilmId(filmId);
        made.add(filmId);
        film.setFilmType(FilmEntity.FilmType.REACTION_CAPTURE);
        film.setMaterialVideoPath(recordedFile(filmId, 60000)); // the downloaded material
        EditorEngines.DraftDao.saveFilm(film, false);
        for (long duration : sectionDurationsMs) {
            VideoSectionManager.createVideoSection(filmId, recordedFile(filmId, duration), 0, 0, 0, false, false, false);
        }
        return EditorEngines.DraftDao.getFilm(filmId);
    }
}
