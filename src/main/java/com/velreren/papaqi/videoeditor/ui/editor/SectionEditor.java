/*
 * Keeps a film's sections and their matching player models in two lists addressed by the same
 * position, and applies edits to both: moving, duplicating, removing with undo, speed changes and
 * reversing. List edits change memory first, renumber each section's order, then write the whole
 * list back through SectionDao.replaceByFilmId, while speed and reverse changes save just one
 * section. Both lists start empty until loadSections fills them. Removal is two-step:
 * removeTemporarily backs up both lists, then commitRemoval or commitPendingRemoval persists it,
 * or restoreRemoved puts the backup back. One reverse transcoder, set up in the constructor,
 * serves transcodeSection and reverseSection.
 */
package com.velreren.papaqi.videoeditor.ui.editor;

import android.app.Activity;

import com.iqiyi.video.mediaplayer.MvModel;
import com.iqiyi.video.ppq.camcorder.ITranscodeErrorListener;
import com.iqiyi.video.ppq.camcorder.IVideoProgressListener;
import com.iqiyi.video.reverse.VideoReverseTranscoder;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.CollectionUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.videoeditor.EditParams;
import com.velreren.papaqi.videoeditor.MvModelBuilder;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.VideoSection;
import com.velreren.papaqi.videoeditor.ui.view.GPUSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 负责管理多个片段，管理片段移除，复制，排序等，
 */

public class SectionEditor {
    private Activity activity;
    private String filmId;
    private ArrayList<VideoSection> sections = new ArrayList<>();//片段
    private ArrayList<MvModel> models = new ArrayList<>();//模型
    private FilmEntity film;
    /**
     * Shared by all editors: the app's private files directory, passed to the player as its cache
     * directory.
     */
    private static String cacheDir = PPQApplication.getInstance().getFilesDir()
            .getAbsolutePath();

    private static final String TAG = SectionEditor.class.getSimpleName();

    //备份一份，防止删除误操作，撤销删除需要用
    private ArrayList<VideoSection> backupSections = new ArrayList<>();
    private ArrayList<MvModel> backupModels = new ArrayList<>();
    /**
     * Position removed by removeTemporarily and not yet committed; -1 means nothing is pending,
     * which commitPendingRemoval checks before committing.
     */
    public int pendingIndex = -1;

    /**
     * Loads the film record once for getSelectedIndex and prepares the shared reverse transcoder
     * with the film directory and the caller's progress and error listeners.
     */
    public SectionEditor(Activity activity, String filmId,
                         IVideoProgressListener progressListener,
                         ITranscodeErrorListener errorListener) {
        this.activity = activity;
        this.filmId = filmId;
        this.film = EditorEngines.DraftDao.getFilm(this.filmId);
        transcoder = new VideoReverseTranscoder();
        transcoder.setInputPath(FileUtils.filmDir);
        transcoder.setProgressListener(progressListener);
        transcoder.setErrorListener(errorListener);
        transcoder.cancel();
    }

    /**
     * Replaces both lists with new ones from the database, so references obtained earlier from
     * getSections or getModels no longer track the editor.
     */
    public void loadSections() {
        sections = EditorEngines.SectionDao.findByFilmId(filmId);
        models = buildModels(sections);
    }

    public ArrayList<VideoSection> getSections() {
        return sections;
    }

    public ArrayList<MvModel> getModels() {
        return models;
    }

    /**
     * Plays only the model at position: the view is stopped, rebuilt with a one-model list and
     * started once without looping. Returns quietly when no models are loaded; a position outside
     * the list throws.
     */
    public void playSection(GPUSurfaceView surfaceView, int position) {
        if (CollectionUtils.isEmpty(models)) {
            return;
        }
        ArrayList<MvModel> singleModels = new ArrayList<>();
        MvModel model = models.get(position);
        singleModels.add(model);

        surfaceView.stop();
        EditParams editParams = new EditParams();
        editParams.mvModels = singleModels;
        editParams.cacheDir = cacheDir;
        editParams.screenWidth = AppPrefs.getScreenWidth(activity);
        editParams.screenHeight = AppPrefs.getScreenHeight(activity);
        editParams.fps = 25;
        editParams.bitrate = VideoConfig.MAX_BITRATE;
        editParams.previewMode = false;
        editParams.tag = "main";
        editParams.effects = Collections.emptyList();
        editParams.overlays = null;
        editParams.volume = 50;
        editParams.watermark = null;
        surfaceView
                .buildEditEffect(editParams);
        surfaceView.setPlayLoop(false);
        surfaceView.start();
    }

    /**
     * Builds one full-screen model per section in list order, leaving out any section whose model
     * comes back null.
     */
    private ArrayList<MvModel> buildModels(ArrayList<VideoSection> sections) {
        ArrayList<MvModel> models = new ArrayList<>();
        for (VideoSection section : sections) {
            MvModel model = MvModelBuilder.buildFullScreenModel(section, activity);
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Writes each section's list index into its order field; after [A,B,C] has A moved from 0 to 2
     * the list [B,C,A] gets orders 0, 1 and 2.
     */
    private void updateVideoOrder() {
        for (int i = 0; i < sections.size(); i++) {
            VideoSection section = sections.get(i);
            section.setOrder(i);
        }
    }

    /**
     * Equal positions do nothing. Otherwise the section moves, orders are renumbered and saved,
     * then models get the same remove-and-insert so both lists stay in step; since the insert
     * follows the remove, toPosition is an index into the shortened list.
     */
    public void moveSection(int fromPosition, int toPosition) {
        AppLogger.logDebug(TAG, "updateVideoOrderFromXToY from ", fromPosition, ", to ", toPosition);
        if (fromPosition == toPosition) {
            return;
        }
        VideoSection section = sections.get(fromPosition);
        sections.remove(fromPosition);
        sections.add(toPosition, section);
        updateVideoOrder();
        EditorEngines.SectionDao.replaceByFilmId(filmId, sections, false);
        MvModel model = models.get(fromPosition);
        models.remove(fromPosition);
        models.add(toPosition, model);
    }

    /**
     * Removes the entry from memory only; the database is untouched until commitRemoval. Both full
     * lists are copied first so restoreRemoved can bring the entry back at its old place.
     */
    public void removeTemporarily(int position) {
        //将原来正常的列表备份，方便用户快速删除，取消删除的功能
        pendingIndex = position;
        backupSections.clear();
        backupSections.addAll(sections);
        backupModels.clear();
        backupModels.addAll(models);
        sections.remove(position);
        models.remove(position);
    }

    public void commitRemoval() {
        //删除
        VideoSection section = backupSections.get(pendingIndex);
        pendingIndex = -1;//标记为无等待删除的视频
        // Looks up stored sections that use the same media file, which duplicates made by
        // copyEntity share; the lookup runs before the shortened list is written back.
        List<VideoSection> dbSections = EditorEngines.SectionDao.findByPath(section.getVideoSectionPath());
        // With no stored match nothing is written, so the new order is not saved either.
        if (dbSections.size() == 0) {
            return;
        }
        // Files are deleted only when a single stored section uses the path; with more matches the
        // file stays for the others.
        if (dbSections.size() == 1) {
            VideoSectionManager.deleteSectionFiles(section);
        }
        updateVideoOrder();
        EditorEngines.SectionDao.replaceByFilmId(filmId, sections, false);
    }

    /**
     * Commits only while a removal is pending, so callers need not check pendingIndex themselves.
     */
    public void commitPendingRemoval() {
        if (pendingIndex == -1) {
            return;
        }
        commitRemoval();
    }

    /**
     * Deletes the first section's files and every stored section of the film; it needs at least
     * one section in memory and leaves the in-memory lists unchanged.
     */
    public void clearSections() {
        VideoSectionManager.deleteSectionFiles(sections.get(0));
        EditorEngines.SectionDao.deleteByFilmId(filmId, false);
    }

    /**
     * Copies the backups back into the same list objects, so lists returned earlier by getSections
     * and getModels show the restored content; the backups are then emptied.
     */
    public void restoreRemoved() {
        pendingIndex = -1;
        sections.clear();
        sections.addAll(backupSections);
        backupSections.clear();
        models.clear();
        models.addAll(backupModels);
        backupModels.clear();
    }

    /***
     * 复制片段， position新增的片段插入到index为position+1的位置
     * @param position
     */

    public void duplicateSection(int position) {
        // The copy gets a new id but the same media path; after renumbering and saving, its model
        // is built fresh and inserted at the same position + 1 so models match sections.
        VideoSection section = VideoSection.copyEntity(sections.get(position));
        sections.add(position + 1, section);
        updateVideoOrder();
        EditorEngines.SectionDao.replaceByFilmId(filmId, sections, false);
        MvModel model = MvModelBuilder.buildFullScreenModel(section, activity);
        models.add(position + 1, model);
    }

    /***
     * 改变片段速度
     * @param speed
     */
    public void changeSpeed(GPUSurfaceView surfaceView, float speed, int position) {
        VideoSection section = sections.get(position);
        section.setPlaySpeed(speed);
        // Cut length divided by speed: a cut from 2000 to 8000 at speed 2.0 gives 3000. A speed of
        // 0 makes the float quotient infinite, which the long cast turns into Long.MAX_VALUE.
        long duration = (long) ((section.getCutEndTime() - section.getCutStartTime()) / speed);
        section.setFinalDuration(duration);
        // Only this section is saved; the model takes the new speed and the section replays at
        // once so the change is visible.
        EditorEngines.SectionDao.save(section, false);
        MvModel model = models.get(position);
        model.setPlaySpeed(speed);
        playSection(surfaceView, position);
    }

    /**
     * Accepts totals from 6000 to 300000 inclusive, in the unit of finalDuration; sections of 3000
     * and 2500 sum to 5500 and fail.
     */
    public boolean isDurationValid() {
        long totalDuration = getTotalDuration();
        return totalDuration >= 6000L &&
                totalDuration <= 300000L;
    }

    public long getTotalDuration() {
        long totalDuration = 0;
        for (VideoSection section : sections) {
            totalDuration += section.getFinalDuration();
        }
        return totalDuration;
    }

    /**
     * Reads the cached film, loaded in the constructor or by the last setSelectedIndex, so a
     * selection saved by other code is not reflected here.
     */
    public int getSelectedIndex() {
        return film.getSelectedVideoSection();
    }

    /**
     * Reloads the film before changing it so the update is applied to the latest stored record,
     * and keeps that reloaded copy as the cache.
     */
    public void setSelectedIndex(int index) {
        film = EditorEngines.DraftDao.getFilm(filmId);
        film.setSelectedVideoSection(index);
        AppLogger.logDebug(TAG, "setSelectedVideoIndex invoke updateFilm");
        EditorEngines.DraftDao.updateFilm(film, false);
    }

    /**
     * Created in the constructor and shared by transcodeSection and reverseSection.
     */
    private VideoReverseTranscoder transcoder;

    public void transcodeSection(int position) {
        VideoSection section = sections.get(position);
        int videoWidth = section.getVideoWidth();
        int videoHeight = section.getVideoHeight();
        //Prevent the width and height of the overceeding of the System supports
        int outWidth = videoWidth;
        int outHeight = videoHeight;
        // If the longer side exceeds 1000, both sides are halved with integer division: 1920x1080
        // becomes 960x540, while 1000x720 is kept.
        int Max = Math.max(outWidth, outHeight);
        if (Max > 1000) {
            outWidth = videoWidth / 2;
            outHeight = videoHeight / 2;
        }
        // Passes the cut range of the original file and reversedVideoSectionPath as output to the
        // reverse transcoder; originDuration is narrowed to int here.
        transcoder.start(section.getVideoSectionPath(),
                section.getReversedVideoSectionPath(),
                outWidth,
                outHeight,
                VideoConfig.HIGH_BITRATE,
                (int) section.getOriginDuration(),
                section.getCutStartTime(),
                section.getCutEndTime(),
                section.getVideoAngle()
        );
    }

    /**
     * Acts only when isReversed is true: stops the transcoder, marks the section reversed, saves
     * it and points its model at the reversed file. A false value does nothing; cancelReverse
     * handles the other direction.
     */
    public void reverseSection(int position, boolean isReversed) {
        if (isReversed) {
            if(transcoder != null) {
                transcoder.stop();
            }
            //片段已转码，存入数据库
            VideoSection section = sections.get(position);
            section.setReversed(true);
            EditorEngines.SectionDao.save(section, false);
            refreshModel(position);
        }
    }
    public void cancelReverse(int position) {
        VideoSection section = sections.get(position);
        section.setReversed(false);
        EditorEngines.SectionDao.save(section, false);
        refreshModel(position);
    }

    /**
     * Keeps the model in line with the section's reverse flag: the reversed file plays from 0, the
     * original file from cutStartTime.
     */
    private void refreshModel(int position) {
        VideoSection section = sections.get(position);
        MvModel model = models.get(position);
        if (section.isReversed()) {
            model.setPath(section.getReversedVideoSectionPath());
            model.setStartTime(0);
        } else {
            model.setPath(sections.get(position).getVideoSectionPath());
            model.setStartTime(section.getCutStartTime());
        }
    }
}
