package com.android.share.opengles.ffmpeg;

// Stand-in for the native ffmpeg library (JNI) behind H264MediaRecoder: its probe of a video file
// (width, height, duration, rotation) reads the file's metadata through the platform's
// MediaMetadataRetriever; a file it can't read answers null, as the native probe does.

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(H264MediaRecoder.class)
public class ShadowH264MediaRecoder {
    @Implementation
    protected static int[] getVideoParameter(String videoPath) {
        if (videoPath == null || !new File(videoPath).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
            int[] params = new int[keys.length];
            for (int i = 0; i < keys.length; i++) {
                String value = retriever.extractMetadata(keys[i]);
                if (value == null) {
                    return null;
                }
                params[i] = Integer.parseInt(value);
            }
            return params;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Implementation
    protected static int getDuration(String videoPath) {
        int[] params = getVideoParameter(videoPath);
        return params == null ? 0 : params[2];
    }
}
