/*
 * Builds player MvModel items from a VideoSection and reads video metadata. buildModel copies the
 * cut range, thumbnail, size, angle and speed. A reversed section instead switches to its reversed
 * file, starts at 0, and takes size and rotation from the native parameter reader.
 * buildFullScreenModel and buildOriginModel layer over buildModel, while buildSectionModel makes
 * an item for the audio material file. getVideoDuration uses MediaMetadataRetriever, and
 * saveVideoThumbnail writes a PNG cover on a background thread.
 */
package com.velreren.papaqi.videoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.android.share.opengles.ffmpeg.H264MediaRecoder;
import com.iqiyi.video.mediaplayer.MvModel;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import java.io.FileOutputStream;

import org.velreren.basecore.thread.ThreadUtils;

/**
 * 构建不同的 MvModel
 */
public class MvModelBuilder {

    private static final String TAG = MvModelBuilder.class.getSimpleName();

    /**
     * 如果文件不存在, 时长为 0
     * @param videoPath 视频路径
     * @return 视频时长
     */
    public static long getVideoDuration(String videoPath) {
        long duration = 0L;
        if(FileUtils.fileExists(videoPath)) {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            // A RuntimeException from setDataSource releases the retriever and returns 0 early.
            try {
                metadataRetriever.setDataSource(videoPath);
            } catch (RuntimeException e) {
                releaseRetriever(metadataRetriever);
                return duration;
            }
            String durationText = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Released before parsing, so the retriever is freed whether or not a duration was
            // found; a missing key yields 0.
            releaseRetriever(metadataRetriever);
            duration = durationText == null? 0L: Long.parseLong(durationText);
        }
        return duration;
    }

    /**
     * Swallows and logs any failure from release so callers still return their result.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * @param videoPath 视频路径
     * @return width / height / duration / rotation
     */
    public static int[] getVideoParameters(String videoPath) {
        // buildModel treats a null result as keeping the section's own size and angle.
        return H264MediaRecoder.getVideoParameter(videoPath);
    }

    public static MvModel buildFullScreenModel(VideoSection section, Activity activity) {
        final MvModel model = buildModel(section);
        int screenWidth = AppPrefs.getScreenWidth(activity);
        int screenHeight = AppPrefs.getScreenHeight(activity);
        final int videoWidth = section.getVideoWidth();
        final int videoHeight = section.getVideoHeight();
        AppLogger.logInfo(TAG, "screen(", screenWidth, ", ", screenHeight, ")  " +
                "video(", videoWidth, ", ", videoHeight, ")");
        // True when width is the tighter limit; screen 1080x1920 and video 1280x720 give 0.84 <
        // 2.67, so height becomes 720*1080/1280 = 607 by integer division. Video width and height
        // must be non-zero.
        final boolean width_fit = screenWidth / (float) videoWidth < screenHeight / (float) videoHeight;
        if (width_fit) {
            screenHeight = (videoHeight * screenWidth) / videoWidth;
        } else {
            screenWidth = (videoWidth * screenHeight) / videoHeight;
        }
        AppLogger.logInfo(TAG, "full screen video(", screenWidth, ", ", screenHeight, ")");
        // These replace the section size that buildModel copied.
        model.setWidth(screenWidth);
        model.setHeight(screenHeight);
        return model;
    }


    public static MvModel buildModel(VideoSection section) {
        MvModel model = new MvModel();
        model.setDuration(section.getCutEndTime() - section.getCutStartTime());
        model.setThumbnailPath(section.getThumbnailPath());
        model.setWidth(section.getVideoWidth());
        model.setHeight(section.getVideoHeight());
        model.setAngel(section.getVideoAngle());
        model.setItemType(1);
        model.setPlaySpeed(section.getPlaySpeed());
        // A reversed section plays a separate file from its beginning, so the cut start is not
        // applied, and entries 0, 1 and 3 of that file's parameters override width, height and
        // angle.
        if (section.isReversed()) {
            model.setPath(section.getReversedVideoSectionPath());
            model.setStartTime(0);
            final int[] video_parameters = getVideoParameters(section.getReversedVideoSectionPath());
            if (video_parameters != null) {
                model.setWidth(video_parameters[0]);
                model.setHeight(video_parameters[1]);
                model.setAngel(video_parameters[3]);
            }
        } else {
            model.setPath(section.getVideoSectionPath());
            model.setStartTime(section.getCutStartTime());
        }
        return model;
    }

    public static MvModel buildSectionModel(VideoSection section, long startTime, String audioMaterialPath) {
        MvModel model = new MvModel();
        // Only the cut length comes from the section; startTime is the caller's offset into the
        // audio material file.
        model.setDuration(section.getCutEndTime() - section.getCutStartTime());
        model.setItemType(2);
        model.setPath(audioMaterialPath);
        model.setStartTime(startTime);
        return model;
    }

    /**
     * Keeps the full-screen size but replaces timing, speed (1.0) and path with the unreversed
     * section file, even for reversed sections.
     */
    public static MvModel buildOriginModel(VideoSection section, Activity activity) {
        final MvModel model = buildFullScreenModel(section, activity);
        model.setStartTime(section.getOriginStartTime());
        model.setDuration(section.getOriginDuration());
        model.setPlaySpeed(1.0);
        model.setPath(section.getVideoSectionPath());
        return model;
    }

    /**
     * Returns at once; extraction and PNG writing run through ThreadUtils. Any failure, including
     * a null thumbnail reaching compress, is caught and logged, and then no cover is written.
     */
    public static void saveVideoThumbnail(final String videoPath, final String coverPath) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                AppLogger.logDebug(TAG, "prepareVideoThumbnailAndFrames begin, videoPath = ", videoPath, "coverPath", coverPath);
                Bitmap icon = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                try {
                    FileOutputStream out = new FileOutputStream(coverPath);
                    try {
                        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        // Closes the stream even when compress throws.
                        out.close();
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        });
    }
}
