/*
 * Static facade that turns a list of VideoSection objects into one EditParams and hands it to a
 * shared VideoComposer. compose builds one video model per section and a list of audio models over
 * the material file. For reaction-capture films it first checks the material, then derives pause
 * segments, reaction models and a preview texture mapping. setOutputDir and setFinishListener both
 * attach the stored listener to the composer, and all state is static and shared across calls.
 */
package com.velreren.papaqi.videoeditor;

import com.iqiyi.video.mediaplayer.IOutputFinishListener;
import com.iqiyi.video.mediaplayer.MvModel;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.capture.reaction.ReactionCaptureUtil;
import com.velreren.papaqi.capture.reaction.ReactionPreview;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.PreviewSize;
import com.velreren.papaqi.videocapture.util.CameraUtils;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.PtsSegment;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频合成管理类
 */
public class VideoComposeManager {

    private static final String TAG = "VideoComposeManager";

    //合成对象
    private static VideoComposer composer = new VideoComposer();
    //目录
    private static String cacheDir = PPQApplication.getInstance().getFilesDir().getAbsolutePath();
    private static String outputDir;
    private static IOutputFinishListener finishListener;

    /**
     * Initialises the composer's factory and reattaches the stored listener, which is null until
     * setFinishListener has run; dir is only stored.
     */
    public static void setOutputDir(String dir) {
        composer.initFactory();
        outputDir = dir;
        composer.setOutputFinishListener(finishListener);
    }

    public static boolean compose(List<VideoSection> infos, String resultPath, String videoPath, FilmEntity.FilmType type,
                                  boolean portrait, int volumeProgress,
                                  boolean useAudio, int audioStartTime, int audioEndTime) {
        // Invalid reaction material ends the call with false before any model is built.
        if (type == FilmEntity.FilmType.REACTION_CAPTURE && !CameraUtils.isValidVideo(videoPath)) {
            FileLogger.logCapture(TAG, "material invalid !");
            return false;
        }
        // Landscape output swaps the two export dimensions.
        int composeWidth = portrait ? VideoConfig.EXPORT_WIDTH : VideoConfig.EXPORT_HEIGHT;
        int composeHeight = portrait ? VideoConfig.EXPORT_HEIGHT : VideoConfig.EXPORT_WIDTH;
        final boolean reaction_capture = type == FilmEntity.FilmType.REACTION_CAPTURE;
        // Non-reaction films keep this empty list, no reaction models and a null preview, so audio
        // models get no pause mappings.
        List<PtsSegment> pauseSections = Collections.EMPTY_LIST;
        List<MvModel> reactionModels = new ArrayList<>();
        ReactionPreview reactionPreview = null;
        if (reaction_capture) {
            pauseSections = ReactionCaptureUtil.buildPauseSections(infos);
            reactionModels = ReactionCaptureUtil.buildMvModels(pauseSections, videoPath);

            // The first two entries are passed as the material's dimensions; the fitted preview
            // size then drives the texture mapping into the compose frame.
            final int[] orientedParams = CameraUtils.getOrientedVideoParameters(videoPath);
            final PreviewSize previewSize = ReactionCaptureUtil.computePreviewSize(composeWidth, composeHeight, orientedParams[0], orientedParams[1]);
            reactionPreview = ReactionCaptureUtil.computeTextureMatrix(composeWidth, composeHeight, previewSize.getWidth(), previewSize.getHeight());
        }
        ArrayList<MvModel> models = buildModels(infos);
        ArrayList<MvModel> audioModels = buildModelsWithAudio(infos, videoPath, pauseSections);

        final EditParams editParams = new EditParams();
        editParams.mvModels = models;
        editParams.outputPath = resultPath;
        editParams.workDir = cacheDir;
        editParams.width = composeWidth;
        editParams.height = composeHeight;
        // Frame rate and bitrate are fixed; only size, paths, models and audio settings vary per
        // call.
        editParams.fps = 25;
        editParams.bitrate = VideoConfig.MAX_BITRATE;
        editParams.reactionCapture = reaction_capture;
        editParams.composeMode = "main";
        editParams.reactionModels = reactionModels;
        editParams.audioModels = audioModels;
        editParams.volume = volumeProgress;
        editParams.useAudio = useAudio;
        editParams.audioStartTime = audioStartTime;
        editParams.audioEndTime = audioEndTime;
        editParams.reactionPreview = reactionPreview;

        AppLogger.logDebug(TAG, "buildEffect compose w ", composeWidth, " h ", composeHeight);
        return composer.buildEditEffect(editParams);
    }

    /**
     * One playback model per section in list order; null items are skipped.
     */
    private static ArrayList<MvModel> buildModels(List<VideoSection> infos) {
        ArrayList<MvModel> models = new ArrayList<>();
        for (VideoSection info : infos) {
            MvModel item = MvModelBuilder.buildModel(info);
            if (item != null) models.add(item);
        }
        return models;
    }

    private static ArrayList<MvModel> buildModelsWithAudio(List<VideoSection> sections, String material, List<PtsSegment> pauseSections) {
        ArrayList<MvModel> models = new ArrayList<>();
        long startTime = 0;
        for (VideoSection index : sections) {
            MvModel item = MvModelBuilder.buildSectionModel(index, startTime, material);
            if (item != null) {
                // The offset advances for every section, even ones skipped below, so each kept
                // item starts where its section begins: durations 3000, 2000 and 4000, with the
                // middle one not needing material audio, give items at 0 and 5000.
                startTime += item.getDuration();
                if (index.isNeedMaterialAudio()) {
                    // Every kept item receives the full pause list, not only segments inside its
                    // own range.
                    for (PtsSegment pauseIndex : pauseSections) {
                        item.addPauseMappingInfoToList(pauseIndex.startPts, pauseIndex.endPts, pauseIndex.materialPts);
                    }
                    models.add(item);
                }
            }
        }
        return models;
    }

    public static void cancel() {
        composer.start();
    }

    /**
     * Stores the listener for later setOutputDir calls and attaches it to the composer at once.
     */
    public static void setFinishListener(IOutputFinishListener l) {
        finishListener = l;
        composer.setOutputFinishListener(finishListener);
    }

}
