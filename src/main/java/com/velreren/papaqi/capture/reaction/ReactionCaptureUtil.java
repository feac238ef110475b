/*
 * Turns recorded reaction sections into pause-mapping segments on one joined timeline and wraps
 * those segments in a single player model. It also sizes the small preview and its texture
 * transform. buildPauseSections walks the sections in order and keeps a running offset, so each
 * section's segments land after the video length of the sections before it. buildMvModels then
 * loads that list into one MvModel. computePreviewSize and computeTextureMatrix are pure
 * arithmetic on the dimensions passed in.
 */
package com.velreren.papaqi.capture.reaction;

import com.iqiyi.video.mediaplayer.MvModel;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.PreviewSize;
import com.velreren.papaqi.videocapture.util.CameraUtils;
import com.velreren.papaqi.videoeditor.entity.PtsSegment;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import java.util.ArrayList;
import java.util.List;

public class ReactionCaptureUtil {
    public static List<PtsSegment> buildPauseSections(List<VideoSection> materials) {
        List<PtsSegment> pauseRanges = new ArrayList<>();
        int currentPts = 0;
        for (VideoSection m : materials) {
            List<PtsSegment> segments = m.getMaterialPausedSectionList();
            // params[2] is taken as the section video's duration; it replaces a missing stop pts
            // and also advances the offset at the end of the loop.
            int[] params = CameraUtils.getVideoParameters(m.getVideoSectionPath());
            int stopPts = m.getMaterialEndVideoPts();
            int videoDuration = params[2];
            // A stop pts of zero or below falls back to the full video duration; the presenter
            // leaves -1 when the material never reported an end.
            if (stopPts <= 0) {
                stopPts = videoDuration;
            }
            int materialDuration = m.getMaterialEndPts() - m.getMaterialStartPts();
            // diff is how much longer the capture ran than the stretch of material it covered, and
            // subtracting every paused segment leaves the unaccounted time. For example, stop
            // 10000, material 2000 to 9000 (7000) and one pause of 1000 give diff 2000.
            int diff = stopPts - materialDuration;

            FileLogger.logCapture("ReactionCaptureUtil", "videoDuration ", videoDuration, " stopVideoPts ", stopPts, " materialDuration ", materialDuration, " materialAndCaptureDiff ", diff, "getStopRecordVideoPts ", m.getStopRecordVideoPts(), " currentVideoPts ", currentPts);

            for (PtsSegment p : segments) {
                diff -= p.endPts - p.startPts;
                FileLogger.logCapture("ReactionCaptureUtil", "calculate materialAndCaptureDiff ", diff);

            }

            // Leftover time is placed at the very start of the section and mapped to the material
            // start pts; with the numbers above that is offset to offset+2000. Zero or negative
            // leftover adds nothing.
            if (diff > 0) {
                pauseRanges.add(new PtsSegment(currentPts, currentPts + diff, m.getMaterialStartPts()));
                AppLogger.logDebug("tag_capture", "addPauseMappingInfoToList materialAndCaptureDiff startPts ", currentPts, " endPts ", (diff + currentPts), " materialPts ", m.getMaterialStartPts());
            }

            for (PtsSegment p : segments) {
                FileLogger.logCapture("ReactionCaptureUtil", "addPauseMappingInfoToList startPts ", (p.startPts + currentPts), " endPts ", (p.endPts + currentPts), " materialPts ", p.materialPts);
                pauseRanges.add(new PtsSegment(p.startPts + currentPts, p.endPts + currentPts, p.materialPts));
            }

            // The offset advances by the section video's duration, not by stopPts, so the next
            // section starts where this file ends.
            currentPts = currentPts + videoDuration;
        }
        return pauseRanges;
    }

    /**
     * All ranges go into one model with start time 0 and duration -1, the same values the
     * presenter sets in createAndSeekPlayer; path is used as given.
     */
    public static List<MvModel> buildMvModels(List<PtsSegment> pauseRanges, String path) {
        List<MvModel> mvModels = new ArrayList<>();
        MvModel mvModel = new MvModel();
        mvModel.setPath(path);
        mvModel.setStartTime(0L);
        mvModel.setDuration(-1L);
        for (PtsSegment p : pauseRanges) {
            mvModel.addPauseMappingInfoToList(p.startPts, p.endPts, p.materialPts);
        }
        mvModels.add(mvModel);
        return mvModels;
    }

    public static PreviewSize computePreviewSize(int screenWidth, int screenHeight, int dataWidth, int dataHeight) {
        int previewWidth = 0;
        int previewHeight = 0;
        // Float division keeps the fraction of the aspect ratio, and the three branches cover
        // every ratio, with exactly 0.57 taking the last one. For example, 1280x720 gives 1.78 and
        // a width-driven size, while 720x1280 gives 0.5625 and the tallest height-driven size.
        float factor = (float) dataWidth / dataHeight;
        if (factor >= 1) {
            //  如果是横向视频
            previewWidth = (int) (0.390625 * screenWidth);
            // The other side is derived from the chosen one with integer math, so the source
            // aspect ratio holds up to truncation.
            previewHeight = (previewWidth * dataHeight) / dataWidth;
        } else if ((factor > 0.57) && (factor < 1)) {
            previewHeight = (int) (0.6944444444444444 * screenHeight);
            previewWidth = (previewHeight * dataWidth) / dataHeight;
        } else if (factor <= 0.57) {
            //16：9纵向视频
            previewHeight = (int) (0.9569444444444445 * screenHeight);
            previewWidth = (previewHeight * dataWidth) / dataHeight;
        }
        return new PreviewSize(previewWidth, previewHeight);

    }

    public static ReactionPreview computeTextureMatrix(int viewWidth, int viewHeight, int previewVideoWidth, int previewVideoHeight) {
        ReactionPreview textureMatrix = new ReactionPreview();
        // Every value is an integer scaled by 1000, so three decimal places survive and the rest
        // truncates; a 720-wide view over a 360-wide video gives scaleX 2000. Both video
        // dimensions must be nonzero or the division throws.
        int scaleX = (viewWidth * 1000) / previewVideoWidth;
        int scaleY = (viewHeight * 1000) / previewVideoHeight;
        int translateX = -16000 / previewVideoWidth;
        int translateY = -1000 * (viewHeight - previewVideoHeight - 16) / previewVideoHeight;
        textureMatrix.scaleX = scaleX;
        textureMatrix.scaleY = scaleY;
        textureMatrix.translateX = translateX;
        textureMatrix.translateY = translateY;
        return textureMatrix;
    }
}
