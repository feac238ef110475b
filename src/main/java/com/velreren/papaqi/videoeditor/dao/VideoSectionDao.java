/*
 * Maps VideoSection objects to and from rows of the table behind
 * VideoSectionContract.videoSectionUri, and runs single-row and per-film reads and writes through
 * the engine returned by getCaptureEngine(). fromCursor turns the current cursor row into an
 * object, and toContentValues does the reverse with the same column names, so a column added to
 * one must be added to the other. Every caller goes through one lazily created shared instance,
 * and every method uses the tableUri constant. Most reads and writes catch exceptions and log them
 * under the tag VideoSectionDao instead of throwing, so callers see an empty or null result, or no
 * change. save is the exception, because its insert call sits outside any try.
 */
package com.velreren.papaqi.videoeditor.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velreren.papaqi.engine.access.EditorEngineAccessor;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.videoeditor.entity.PtsSegment;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责CRUD操作video_section_table对应的db
 */
public class VideoSectionDao extends EditorEngineAccessor {
    //--------------------------------------------查询------------------------------------------------

    public VideoSection fromCursor(Cursor cursor) {
        // Reads the row the cursor currently points at and never moves it, so the caller must
        // position the cursor first. Each column is looked up by name, and a flag stored as an
        // integer becomes true only for the value 1, so both 0 and 2 read as false.
        VideoSection vs = new VideoSection();

        vs.setVideoSectionId(cursor.getLong(cursor.getColumnIndex("video_section_id")));
        vs.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        vs.setFilmId(cursor.getString(cursor.getColumnIndex("film_id")));
        vs.setVideoSectionPath(cursor.getString(cursor.getColumnIndex("video_section_path")));
        vs.setThumbnailPath(cursor.getString(cursor.getColumnIndex("thumbnail_path")));
        vs.setFramesPath(cursor.getString(cursor.getColumnIndex("frames_path")));

        vs.setVideoWidth(cursor.getInt(cursor.getColumnIndex("video_width")));
        vs.setVideoHeight(cursor.getInt(cursor.getColumnIndex("video_height")));
        vs.setVideoAngle(cursor.getInt(cursor.getColumnIndex("video_angle")));
        vs.setFilterType(cursor.getInt(cursor.getColumnIndex("filter_type")));
        vs.setPlaySpeed(cursor.getFloat(cursor.getColumnIndex("play_speed")));

        vs.setOriginStartTime(cursor.getLong(cursor.getColumnIndex("origin_start_time")));
        vs.setOriginEndTime(cursor.getLong(cursor.getColumnIndex("origin_end_time")));
        vs.setOriginDuration(cursor.getLong(cursor.getColumnIndex("origin_video_duration")));

        vs.setCutStartTime(cursor.getLong(cursor.getColumnIndex("cut_start_time")));
        vs.setCutEndTime(cursor.getLong(cursor.getColumnIndex("cut_end_time")));
        vs.setFinalDuration(cursor.getLong(cursor.getColumnIndex("final_video_duration")));
        vs.setCut(cursor.getInt(cursor.getColumnIndex("is_cut")) == 1);
        vs.setOrder(cursor.getInt(cursor.getColumnIndex("video_order")));
        vs.setReversedVideoSectionPath(cursor.getString(cursor.getColumnIndex("reversed_video_section_path")));
        vs.setReversed(cursor.getInt(cursor.getColumnIndex("is_reversed")) == 1);

        vs.setMaterialLastPts(cursor.getLong(cursor.getColumnIndex("material_last_pts")));
        vs.setFilterIndex(cursor.getInt(cursor.getColumnIndex("filter_index")));
        vs.setCameraIndex(cursor.getInt(cursor.getColumnIndex("camera_index")));

        vs.setImportedVideo(cursor.getInt(cursor.getColumnIndex("imported_video")) == 1);
        vs.setFaceTune(cursor.getInt(cursor.getColumnIndex("face_tune")) == 1 );
        vs.setNeedMaterialAudio(cursor.getInt(cursor.getColumnIndex("need_material_audio")) == 1);
        // The paused-section list lives in a single text column and is parsed back by
        // PtsSegment.fromJsonString, which pairs with PtsSegment.toJsonString in toContentValues.
        vs.setMaterialPausedSectionEntityList(PtsSegment.fromJsonString(cursor.getString(cursor.getColumnIndex("material_paused_section_list"))));
        vs.setMaterialStartPts(cursor.getInt(cursor.getColumnIndex("material_start_pts")));
        vs.setMaterialEndPts(cursor.getInt(cursor.getColumnIndex("material_end_pts")));
        vs.setStopRecordVideoPts(cursor.getInt(cursor.getColumnIndex("stop_record_video_pts")));
        vs.setMaterialEndVideoPts(cursor.getInt(cursor.getColumnIndex("material_end_video_pts")));

        return vs;
    }

    //-----------------------------------------------------插入-----------------------------------------------
    public ContentValues toContentValues(Object object) {
        // The result stays null when the argument is null or not a VideoSection. Otherwise every
        // column that fromCursor reads gets a value, including video_section_id, so an inserted
        // row keeps the id the object already carries.
        ContentValues cv = null;
        if (object != null && object instanceof VideoSection) {
            VideoSection videoSection = (VideoSection) object;
            cv = new ContentValues();
            cv.put("video_section_id", videoSection.getVideoSectionId());
            cv.put("uid", videoSection.getUid());
            cv.put("film_id", videoSection.getFilmId());
            cv.put("video_section_path", videoSection.getVideoSectionPath());
            cv.put("thumbnail_path", videoSection.getThumbnailPath());
            cv.put("frames_path", videoSection.getFramesPath());

            cv.put("video_width", videoSection.getVideoWidth());
            cv.put("video_height", videoSection.getVideoHeight());
            cv.put("video_angle", videoSection.getVideoAngle());
            cv.put("filter_type", videoSection.getFilterType());
            cv.put("play_speed", videoSection.getPlaySpeed());

            cv.put("origin_start_time", videoSection.getOriginStartTime());
            cv.put("origin_end_time", videoSection.getOriginEndTime());
            cv.put("origin_video_duration", videoSection.getOriginDuration());

            cv.put("cut_start_time", videoSection.getCutStartTime());
            cv.put("cut_end_time", videoSection.getCutEndTime());
            cv.put("final_video_duration", videoSection.getFinalDuration());
            // Booleans are written as 1 or 0 to match the == 1 test in fromCursor.
            cv.put("is_cut", videoSection.isCut() ? 1 : 0);
            cv.put("video_order", videoSection.getOrder());
            cv.put("reversed_video_section_path", videoSection.getReversedVideoSectionPath());
            cv.put("is_reversed", videoSection.isReversed() ? 1 : 0);

            cv.put("material_last_pts", videoSection.getMaterialLastPts());
            cv.put("filter_index", videoSection.getFilterIndex());
            cv.put("camera_index", videoSection.getCameraIndex());

            cv.put("face_tune", videoSection.isFaceTune() ? 1 : 0);
            cv.put("imported_video", videoSection.isImportedVideo() ? 1 : 0);
            cv.put("need_material_audio", videoSection.isNeedMaterialAudio() ? 1 : 0);
            cv.put("material_paused_section_list", PtsSegment.toJsonString(videoSection.getMaterialPausedSectionList()));
            cv.put("material_start_pts", videoSection.getMaterialStartPts());
            cv.put("material_end_pts", videoSection.getMaterialEndPts());
            cv.put("stop_record_video_pts", videoSection.getStopRecordVideoPts());
            cv.put("material_end_video_pts", videoSection.getMaterialEndVideoPts());


        }
        return cv;
    }

    /**
     * The single table address used by every query, insert, update, delete and bulk insert below.
     */
    private static final Uri tableUri = VideoSectionContract.videoSectionUri;


    /**
     * The first call creates the object, and later calls return that same object. The constructor
     * is private, so this is the only way to get an instance.
     */
    public static VideoSectionDao getInstance() {
        if (instance == null) {
            instance = new VideoSectionDao();
        }
        return instance;
    }

    private static VideoSectionDao instance = null;

    private VideoSectionDao() {
        super();
    }


    /**
     * Inserts when no row with this video_section_id exists and otherwise overwrites the row
     * through update, with isLock passed unchanged to the engine. Because findById also returns
     * null after a logged query error, a failed lookup leads to an insert attempt. An exception
     * from that insert reaches the caller.
     */
    public void save(VideoSection videoSection, boolean isLock) {
        VideoSection vs = findById(videoSection.getVideoSectionId());
        if (vs == null) {
            getCaptureEngine().insert(tableUri, toContentValues(videoSection), isLock);
        } else {
            update(videoSection, isLock);
        }
    }

    public VideoSection findById(long videoSectionId) {
        VideoSection videoSection = null;
        Cursor cursor = null;
        try {
            String where = "video_section_id =?";
            String[] args = new String[]{String.valueOf(videoSectionId)};
            cursor = getCaptureEngine().query(tableUri, null, where, args, null);
            if (cursor != null) {
                // If several rows share the id, the loop keeps the last one; with no row the
                // result stays null.
                while (cursor.moveToNext()) {
                    videoSection = fromCursor(cursor);
                }
            }

        } catch (Exception e) {
            // Query errors are logged and swallowed, so a null result can mean either that no row
            // exists or that the read failed.
            AppLogger.logException("VideoSectionDao", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoSection;
    }

    public List<VideoSection> findByPath(String path) {
        // Collects every row whose video_section_path equals the given path exactly. No match, or
        // an error, gives an empty list rather than null.
        List<VideoSection> videoSectionList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String where = "video_section_path =?";
            String[] args = new String[]{path};
            cursor = getCaptureEngine().query(tableUri, null, where, args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    videoSectionList.add(fromCursor(cursor));
                }
            }

        } catch (Exception e) {
            AppLogger.logException("VideoSectionDao", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return videoSectionList;
    }

    //----------------------------------------------------更新---------------------------------------------------
    public void update(VideoSection videoSection, boolean isLock) {
        // Replaces all columns of the row whose id matches the object's id. When no row has that
        // id, nothing is written and nothing is inserted.
        try {
            String where = "video_section_id=?";
            String[] args = new String[]{String.valueOf(videoSection.getVideoSectionId())};
            // The object is converted again with toContentValues, so video_section_id is rewritten
            // with the same value the where clause matches on.
            getCaptureEngine().update(tableUri, toContentValues(videoSection), where, args, isLock);
        } catch (Exception e) {
            AppLogger.logException("VideoSectionDao", e);
        }
    }

    //----------------------------------------------------删除---------------------------------------------------



    public void replaceByFilmId(String filmId, List<VideoSection> videoSectionList, boolean isLock) {
        // Old rows are removed before the new ones are built, so if the list is null or the bulk
        // insert fails, the film keeps fewer rows than before. deleteByFilmId catches its own
        // errors, so the insert still runs after a failed delete. Example: a film with rows 1, 2
        // and 3, replaced by a list holding sections 4 and 5, ends with rows 4 and 5, but only if
        // those objects carry the same film_id, because it is not set here.
        deleteByFilmId(filmId, isLock);
        List<ContentValues> videoSectionCvs = new ArrayList<>();
        try {
            for (int i = 0; i < videoSectionList.size(); i++) {
                videoSectionCvs.add(toContentValues(videoSectionList.get(i)));
            }
            // All sections go to the engine in one bulkInsert call rather than one insert each.
            getCaptureEngine().bulkInsert(tableUri, videoSectionCvs, isLock);

        } catch (Exception e) {
            AppLogger.logException("VideoSectionDao", e);
        }

    }

    public void deleteByFilmId(String filmId, boolean isLock) {
        try {
            String where = "film_id =?";
            // String.valueOf turns a null filmId into the text "null", so a null id matches only
            // rows whose film_id holds that text.
            String[] args = new String[]{String.valueOf(filmId)};
            getCaptureEngine().delete(tableUri, where, args, isLock);

        } catch (Exception e) {
            AppLogger.logException("VideoSectionDao", e);
        }
    }


    public ArrayList<VideoSection> findByFilmId(String filmId) {
        ArrayList<VideoSection> videoSectionList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String where = "film_id =?";
            String[] args = new String[]{String.valueOf(filmId)};
            // The last argument orders the rows by video_order, the column fromCursor reads into
            // setOrder. An error or no matching rows gives an empty list.
            cursor = getCaptureEngine().query(tableUri, null, where, args, "video_order");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    videoSectionList.add(fromCursor(cursor));
                }
            }

        } catch (Exception e) {
            AppLogger.logException("VideoSectionDao", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return videoSectionList;
    }

    // The callers name findByFilmId in these forms too.
    public ArrayList<VideoSection> getSections(String filmId) { return findByFilmId(filmId); }

    /**
     * Gives the same result as findByFilmId, including an empty list on error.
     */
    public ArrayList<VideoSection> getSectionsByFilmId(String filmId) { return findByFilmId(filmId); }
}
