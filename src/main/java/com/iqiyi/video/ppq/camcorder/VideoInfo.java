/*
 * Three static helpers each open a MediaMetadataRetriever on the given path, read one video
 * metadata key (width, height or rotation), release the retriever, and parse the string as an int,
 * returning 0 when the key is absent.
 */
package com.iqiyi.video.ppq.camcorder;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class VideoInfo {

    /**
     * Gives 0 if the width metadata is missing, and the retriever is not released if
     * setDataSource throws.
     */
    public static int getVideoMetaWidth(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);

        String rotation =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

        retriever.release();

        return rotation == null ? 0 : Integer.valueOf(rotation);
    }

    public static int getVideoMetaHeight(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);

        String rotation =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        retriever.release();

        return rotation == null ? 0 : Integer.valueOf(rotation);
    }

    /**
     * Rotation metadata is a degree value, so "90" gives 90; a non-numeric value makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static int getVideoMetaRotation(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);

        String rotation =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

        retriever.release();

        return rotation == null ? 0 : Integer.valueOf(rotation);
    }
}
