/*
 * Builds and starts a video edit preview on a GPUSurfaceView from a list of recorded sections and
 * a FilmEntity. The constructor turns the sections into media models once. startPlayPreview then
 * chooses an output size from the film's orientation, adds reaction-mode inputs when that mode is
 * on, builds the audio models, and passes everything to the view as EditParams before starting
 * playback. Construct the presenter first; startPlayPreview can then be called again to restart
 * the same preview.
 */
package com.velreren.papaqi.ui.presenter;

import android.app.Activity;
import android.os.Build;

import com.iqiyi.video.mediaplayer.MvModel;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.capture.reaction.ReactionCaptureUtil;
import com.velreren.papaqi.capture.reaction.ReactionPreview;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.PreviewSize;
import com.velreren.papaqi.videocapture.util.CameraUtils;
import com.velreren.papaqi.videoeditor.EditParams;
import com.velreren.papaqi.videoeditor.MvModelBuilder;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.PtsSegment;
import com.velreren.papaqi.videoeditor.entity.VideoSection;
import com.velreren.papaqi.videoeditor.ui.view.GPUSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviewPresenter {

    private Activity activity;
    private String materialVideoPath;
    private ArrayList<VideoSection> clipEntities = new ArrayList<>();
    private FilmEntity filmEntity;

    private ArrayList<MvModel> mvModels = new ArrayList<>();
    private ArrayList<MvModel> audioMvModels = new ArrayList<>();

    /**
     * Working directory passed to the edit engine as EditParams.cacheDir, under the app's private
     * files directory.
     */
    private String cacheDir = PPQApplication.getInstance().getFilesDir().getAbsolutePath();

    private long playDuration;

    public PreviewPresenter(
            Activity activity,
            String materialVideoPath,
            ArrayList<VideoSection> clipEntities,
            FilmEntity filmEntity) {
        this.activity = activity;
        this.materialVideoPath = materialVideoPath;
        this.clipEntities = clipEntities;
        this.filmEntity = filmEntity;
        // Models are built once here, so later changes to clipEntities are not picked up by
        // startPlayPreview.
        this.prepareModels();
    }

    private void prepareModels() {
        // The full-screen models, built with the activity, become the main track in
        // startPlayPreview.
        mvModels = buildActivityModels(clipEntities);
        audioMvModels = buildClipModels(clipEntities);
    }

    public void startPlayPreview(GPUSurfaceView gpuSurfaceView) {
        // Any running preview is stopped before new edit parameters are built.
        gpuSurfaceView.stop();
        int width, height;
        // Portrait output uses the export size as is; landscape swaps width and height.
        if (filmEntity.getGravityModel() == FilmEntity.GravityModel.PORTRAIT) {
            width = VideoConfig.EXPORT_WIDTH;
            height = VideoConfig.EXPORT_HEIGHT;
        } else {
            width = VideoConfig.EXPORT_HEIGHT;
            height = VideoConfig.EXPORT_WIDTH;
        }

        // Defaults for non-reaction mode: an empty material path, no reaction models, no pause
        // mappings and no reaction preview.
        String reactionPath = "";
        List<MvModel> reactionMvModels = new ArrayList<>();
        List<PtsSegment> mappingSegmentList = Collections.EMPTY_LIST;
        ReactionPreview reactionPreview = null;
        if (filmEntity.isReactionMode()) {
            // Element 0 is the material video's width and element 1 its height. These are fitted
            // into the output size to get the reaction preview's texture matrix.
            int[] materialVideoParams = CameraUtils.getOrientedVideoParameters(filmEntity.getMaterialVideoPath());
            PreviewSize previewSize = ReactionCaptureUtil.computePreviewSize(width, height, materialVideoParams[0], materialVideoParams[1]);
            reactionPreview = ReactionCaptureUtil.computeTextureMatrix(width, height, previewSize.getWidth(), previewSize.getHeight());
            reactionPath = filmEntity.getMaterialVideoPath();
            // Pause sections map the recorded timeline onto the material video; they feed both the
            // reaction models and the audio models.
            mappingSegmentList = ReactionCaptureUtil.buildPauseSections(clipEntities);
            reactionMvModels = ReactionCaptureUtil.buildMvModels(mappingSegmentList, reactionPath);
        }
        int previewWidth = width;
        int previewHeight = height;
        ArrayList<MvModel> audioModels = buildAudioModels(clipEntities, reactionPath, mappingSegmentList);

        // fixed preview size on this device model
        if (Build.MODEL.equals("OPPO R9tm")) {
            if (filmEntity.getGravityModel() == FilmEntity.GravityModel.PORTRAIT) {
                previewWidth = 360;
                previewHeight = 640;
            } else {
                previewWidth = 640;
                previewHeight = 360;
            }
        }
        AppLogger.logDebug("VideoFeedPublishPresenter", "startPlayPreview w ", previewWidth, " h ", previewHeight);
        EditParams editParams = new EditParams();
        editParams.mvModels = mvModels;
        editParams.cacheDir = cacheDir;
        editParams.width = previewWidth;
        editParams.height = previewHeight;
        editParams.fps = 25;
        editParams.bitrate = VideoConfig.MAX_BITRATE;
        editParams.previewEnabled = true;
        editParams.trackName = "main";
        editParams.reactionModels = reactionMvModels;
        editParams.audioModels = audioModels;
        editParams.volumeRatio = filmEntity.getVolumnRatio();
        editParams.reactionPreview = reactionPreview;

        editParams.allVideoWithHeadset = filmEntity.isAllVideoSectionWithHeadset();
        editParams.materialVolume = filmEntity.getMaterialVolume();
        editParams.voiceVolume = filmEntity.getVoiceVolume();

        gpuSurfaceView.buildEditEffect(editParams);
        // The duration computed by buildEditEffect is read back and then set on the view
        // explicitly.
        playDuration = gpuSurfaceView.getPlayDuration();
        gpuSurfaceView.setPlayDuration(playDuration);
        gpuSurfaceView.setPlayLoop(false); // 不循环播放
        gpuSurfaceView.start();
    }

    /**
     * Builds one audio model for each section that needs material audio. The offset is the running
     * total of earlier model durations, so each section starts where the last one ended. For
     * example, durations of 3000 and 2000 give offsets 0 and 3000. Sections whose model is null
     * are skipped and add nothing to the offset. Sections that do not need material audio still
     * advance it.
     */
    private static ArrayList<MvModel> buildAudioModels(List<VideoSection> buildConfigShootList, String reactionPath, List<PtsSegment> mappingSegmentList) {
        ArrayList<MvModel> audioModels = new ArrayList<>();
        long offset = 0;
        for (VideoSection shootEffect : buildConfigShootList) {
            MvModel model = MvModelBuilder.buildSectionModel(shootEffect, offset, reactionPath);
            if (model != null) {
                offset += model.getDuration();
                if (shootEffect.isNeedMaterialAudio()) {
                    // Every pause segment is added to each kept model. In non-reaction mode the
                    // list is empty, so no mappings are added.
                    for (PtsSegment ptsSegment : mappingSegmentList) { // 当前拍的混音的切换
                        model.addPauseMappingInfoToList(
                                ptsSegment.startPts, ptsSegment.endPts, ptsSegment.materialPts);
                    }
                    audioModels.add(model);
                }
            }
        }
        return audioModels;
    }

    /**
     * Plain per-section models; null results are dropped, so the list can be shorter than the
     * input.
     */
    private ArrayList<MvModel> buildClipModels(ArrayList<VideoSection> list) {
        ArrayList<MvModel> mvModels = new ArrayList<>();
        for (VideoSection videoSection : list) {
            MvModel config = MvModelBuilder.buildModel(videoSection);
            if (config != null) {
                mvModels.add(config);
            }
        }
        return mvModels;
    }

    /**
     * Same as buildClipModels, but it builds full-screen models, which need the activity.
     */
    private ArrayList<MvModel> buildActivityModels(ArrayList<VideoSection> list) {
        ArrayList<MvModel> mvModels = new ArrayList<>();
        for (VideoSection videoSection : list) {
            MvModel config = MvModelBuilder.buildFullScreenModel(videoSection, activity);
            if (config != null) {
                mvModels.add(config);
            }
        }
        return mvModels;
    }
}
