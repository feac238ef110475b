/*
 * Static helpers for camera and video work: copying bundled raw resources (filter tables and
 * archives) into the app files directory when absent or stale, reading video width, height,
 * duration and rotation, and computing display rotation and camera preview orientation. The copy
 * methods are synchronized on the class, so two of them never run at once. They decide whether to
 * copy by comparing MD5 strings or by checking whether extracted directories are empty. Errors
 * during copying or extraction are printed and swallowed, so callers get no failure signal.
 */
package com.velreren.papaqi.videocapture.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.annotation.RawRes;
import android.view.Surface;

import com.velreren.papaqi.videocapture.R;
import com.android.share.opengles.ffmpeg.H264MediaRecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipException;

public class CameraUtils {
    public static synchronized void copyBeautyFilter(Context context) {
        String beautyFilter = context.getFilesDir().getPath() + "cubelut_compressed.png";
        // Copies only when the raw resource's MD5 differs from the file's. Both sides use the same
        // unpadded hex formatting, and a missing file gives null, which never equals a digest.
        if (!computeRawResourceMd5(context, R.raw.cubelut_compressed).equals(FileUtils.computeMd5(new File(beautyFilter)))) {
            Logger.logDebugWithTag("CameraSDKTools", "[copyBeautyFilter] MD5 not equal");
            copyRawResource(R.raw.cubelut_compressed, beautyFilter, context);
        }
    }

    public static boolean isValidVideo(String videoPath) {
        try {
            int[] params = CameraUtils.getVideoParameters(videoPath);
            // Rejects missing parameters or a zero width, height or duration, then requires that a
            // frame can actually be decoded; any exception also counts as invalid.
            if (params == null || params[2] == 0 || params[0] == 0 || params[1] == 0) {
                return false;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized void copyFrameFilters(Context context) {
        String cameraFilterPath = context.getFilesDir().getPath();
        String dstPath = cameraFilterPath + "framefilters.zip";
        String filter_confDstPath = cameraFilterPath + "filters_conf.ini";
        String filter_confmd5 = FileUtils.computeMd5(new File(filter_confDstPath));
        String framefiltersmd5 = computeRawResourceMd5(context, R.raw.filters_conf);
        // Redoes the copy if the stored config is missing or differs from the bundled one, or if
        // either extracted directory is empty; the config file acts as the version marker for the
        // archive.
        if (filter_confmd5 == null
                || !filter_confmd5.equals(framefiltersmd5)
                || FileUtils.isDirectoryEmpty(cameraFilterPath + "filters")
                || FileUtils.isDirectoryEmpty(cameraFilterPath + "mv0")) {

            copyRawResource(R.raw.framefilters, dstPath, context);
            // The config is written before extraction, so a failed unzip still leaves a matching
            // config, and only the empty-directory checks will trigger a retry.
            copyRawResource(R.raw.filters_conf, filter_confDstPath, context);

            File zipFile = new File(dstPath);
            try {
                ZipUtils.unzipTo(zipFile, cameraFilterPath);
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The archive is removed after extraction, leaving only its unpacked contents.
            FileUtils.deleteRecursively(dstPath);
        }
    }

    public static synchronized void copyLutPng(Context context) {
        String cameraFilterPath = context.getFilesDir().getPath();
        String dstPath = cameraFilterPath + "lut_png.zip";
        // Extracts only when the lut_png directory is empty or missing; the copied archive is kept
        // afterwards.
        if (FileUtils.isDirectoryEmpty(cameraFilterPath + "lut_png")) {

            copyRawResource(R.raw.lut_png, dstPath, context);

            File zipFile = new File(dstPath);
            try {
                ZipUtils.unzipTo(zipFile, cameraFilterPath);
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String computeRawResourceMd5(Context context, @RawRes int raw) {
        MessageDigest md5;
        byte[] buffer = new byte[1024];
        int len;
        try {
            md5 = MessageDigest.getInstance("MD5");
            InputStream is = context.getResources().openRawResource(raw);
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                md5.update(buffer, 0, len);
            }
            is.close();
            // BigInteger drops leading zeros, so the hex string can be shorter than 32 characters;
            // it matches FileUtils.computeMd5, which formats the same way.
            return new BigInteger(1, md5.digest()).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copyRawResource(int rawId, String outputPath, Context context) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getResources().openRawResource(rawId);
            os = new FileOutputStream(outputPath);
            byte[] buffer = new byte[1000];
            int count;
            // Stops on a read of 0 or -1; the streams are closed in finally even when copying
            // fails.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            Logger.logDebugWithTag("CameraSDKTools", "copy done");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int[] getVideoParameters(String videoPath) {
        // Result layout is [width, height, duration in ms, rotation degrees]. Every entry stays 0
        // when any of the four metadata strings is missing.
        int[] params = new int[4];
        try {
            if (isMetadataSupported()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (widthStr != null && heightStr != null && durationStr != null && rotationStr != null) {
                    params[0] = Integer.parseInt(widthStr);
                    params[1] = Integer.parseInt(heightStr);
                    params[2] = Integer.parseInt(durationStr);
                    params[3] = Integer.parseInt(rotationStr);
                    retriever.release();
                }
            } else {
                // Fallback used when MediaMetadataRetriever is unavailable; its array replaces the
                // local one, so the result's length and nullness depend on that call.
                params = H264MediaRecoder.getVideoParameter(videoPath);
            }
        } catch (IllegalArgumentException e){
            throw e;
        } finally {
            // Returning from finally discards any exception, including parse errors and the
            // rethrown IllegalArgumentException, so callers get params back instead of a throw.
            return params;
        }
    }

    public static int[] getOrientedVideoParameters(String videoPath) {
        int[] params = getVideoParameters(videoPath);
        // Example: 1920x1080 with rotation 90 becomes [1080, 1920, ...]; the array from
        // getVideoParameters is changed in place.
        if (params[3] == 90 || params[3] == 270) {
            int tmp = params[0];
            params[0] = params[1];
            params[1] = tmp;
        }
        return params;
    }

    /**
     * 支持MediaMetadataRetriever的版本
     */
    public static boolean isMetadataSupported() {
        // MediaMetadataRetriever video metadata is used only on API 18 or later, and never on the
        // excluded device model.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && isNotBlacklistedDevice();
    }

    // Blacklist the following models:
    // HUAWEI P6-T00
    private static boolean isNotBlacklistedDevice() {
        return !android.os.Build.MODEL.equals("HUAWEI P6-T00");
    }

    // only logs when the condition fails
    public static void checkAssertion (boolean condition) {
        if (!condition)
            Logger.logDebugWithTag("Util", "AssertionError()");
    }

    /**
     * @param activity
     * @return Rotation degree of the provided activity based on current display rotation
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = 0;
        if (activity != null) {
            // Maps the Surface rotation constant to degrees; a null activity or an unknown value
            // gives 0.
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
                case Surface.ROTATION_0:
                default:
                    rotation = 0;
            }
        }
        return rotation;
    }

    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = getDisplayRotation(activity);
        int displayOrientationDegree;
        int orientation = info.orientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor 270 and display 0 give a compensation of 270 and an
            // orientation of 90; the extra negation undoes the preview mirroring.
            int compensationAngle = (orientation + rotation) % 360;
            displayOrientationDegree = (360 - compensationAngle) % 360; // compensate the mirror
        } else { // back-facing
            // Back camera example: sensor 90 and display 90 give (90 - 90 + 360) % 360 = 0; adding
            // 360 keeps the result non-negative.
            displayOrientationDegree = (orientation - rotation + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientationDegree);
    }

}
