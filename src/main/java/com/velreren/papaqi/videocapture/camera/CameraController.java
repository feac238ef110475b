/*
 * Configures an already opened android.hardware.Camera for video: openCamera reads its parameters,
 * lets CameraConfigManager gather features and apply orientation, then takes a preview size from
 * chooseVideoSize and writes it back with setParameters. chooseVideoSize ranks the supported
 * preview sizes by width and, when the exact request is missing, falls back through several
 * aspect-ratio searches. One shared instance keeps the camera, parameters and features from the
 * latest openCamera call.
 */
package com.velreren.papaqi.videocapture.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import com.velreren.papaqi.videocapture.util.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraController {
    private static CameraController instance = null;
    private Camera camera;
    private CameraFeatures cameraConfig;//相机将要打开的配置信息
    private Parameters parameters;
    private CameraConfigManager orientationHelper;
    private final String logTag = "CameraController";

    private CameraController() {
        orientationHelper = CameraConfigManager.getInstance();
    }

    /**
     * Created lazily on first call; every caller shares it, so its fields reflect the most recent
     * openCamera.
     */
    public static CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    //return Camera instance
    public Camera openCamera(Context context, Camera camera, int cameraId, int videoWidth, int videoHeight) {
        // Every step sits in one try block, so any exception, such as a context that is not an
        // Activity or a null size from chooseVideoSize, is only printed. The same camera is
        // returned either way. The preview size goes onto the Parameters read at the start and
        // reaches the device only at setParameters.
        Logger.logDebugWithTag(logTag, "getOpenedCamera()");
        this.camera = camera;
        try {
            if (this.camera != null) {
                parameters = this.camera.getParameters();
                this.cameraConfig = orientationHelper.getFeatures(context, parameters, cameraId);
                CameraConfigManager.getInstance().applyOrientation((Activity) context, camera, cameraId);
                Size videoSize = chooseVideoSize(camera, videoWidth, videoHeight);
                parameters.setPreviewSize(videoSize.width, videoSize.height);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.camera;
    }



    /**
     * 从支持的预览尺寸列表中筛选出符合我们期望的尺寸，如果有多种可能，选择尺寸最大的。
     *
     * @param camera 相机的实例
     * @param desiredWidth 期望的宽度
     * @param desiredHeight 期望的高度
     *
     * 返回选中的尺寸
     */
    public Size chooseVideoSize(Camera camera, int desiredWidth, int desiredHeight) {
        // Returns the exact desired size when supported, otherwise one of the fallbacks below, or
        // null when none of them finds a size.
        Logger.logDebugWithTag(logTag, "getVideoSize()");
        List<Size> supportedSizes = camera.getParameters()
                .getSupportedPreviewSizes();

        Size preferSize = camera.new Size(desiredWidth, desiredHeight);

        //按width降序排列
        Collections.sort(supportedSizes, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                // Descending width means each fallback loop's first match, where it breaks, is the
                // widest qualifying size.
                return rhs.width - lhs.width;
            }
        });
        for (Size size : supportedSizes) {
            Logger.logDebugFormatted(logTag, "getVideoSize supported sizes w ", size.width, " h ", size.height);
        }
        // Size equality compares width and height, so an exact match skips every fallback.
        if (!supportedSizes.contains(preferSize)) {
            Size maxSize = null;
            Size fixResolutionSize = null;
            // 找到比所要求尺寸大的，且长宽比例相同的size，记下最大的那个size
            for (Size size : supportedSizes) {
                // Only sizes larger than the request in both width and height qualify; equal in
                // either dimension is skipped.
                if (size.width <= desiredWidth || size.height <= desiredHeight){
                    continue;
                }
                double curRatio = (double) size.width / (double) size.height;
                double desiredRatio = (double) desiredWidth / (double) desiredHeight;
                // Example: a 640x480 request with 1920x1080, 1280x960 and 1280x720 supported
                // rejects 1920x1080 (1.778 against 1.333) and takes 1280x960.
                if (Math.abs(curRatio - desiredRatio) < 0.05) {
                    maxSize = size;
                    break;
                }
            }
            fixResolutionSize = camera.new Size(1280, 720);
            // A ratio match wins. 1280x720 is kept only when there is no match and the camera
            // lists it; otherwise the result is null here.
            if (null != maxSize || !supportedSizes.contains(fixResolutionSize)) {
                fixResolutionSize = maxSize;
            }

            // These two searches keep the strictly-larger rule but compare against fixed 16:9
            // (about 1.778) and then 4:3 (about 1.333).
            if (null == fixResolutionSize) {
                for (Size size : supportedSizes) {
                    if (size.width <= desiredWidth || size.height <= desiredHeight){
                        continue;
                    }
                    double curRatio = (double) size.width / (double) size.height;
                    double desiredRatio = (double) 16 / (double) 9;
                    if (Math.abs(curRatio - desiredRatio) < 0.05) {
                        maxSize = size;
                        break;
                    }
                }
                fixResolutionSize = maxSize;
            }

            if (null == fixResolutionSize) {
                for (Size size : supportedSizes) {
                    if (size.width <= desiredWidth || size.height <= desiredHeight){
                        continue;
                    }
                    double curRatio = (double) size.width / (double) size.height;
                    double desiredRatio = (double) 4 / (double) 3;
                    if (Math.abs(curRatio - desiredRatio) < 0.05) {
                        maxSize = size;
                        break;
                    }
                }
                fixResolutionSize = maxSize;
            }
            preferSize = fixResolutionSize;
        }
        // Removes from the sorted list each size with more pixels than the choice, e.g. 1920x1080
        // (2073600) when 1280x960 (1228800) was chosen; the return value does not depend on this.
        if (preferSize != null) {
            int maxSize = preferSize.width * preferSize.height;
            for (Iterator<Size> iterator = supportedSizes.iterator(); iterator.hasNext(); ) {
                Size size = iterator.next();
                if (size.width * size.height > maxSize) {
                    iterator.remove();
                }

            }
        }
        Logger.logDebugWithTag(logTag, preferSize == null ? "no preview size" : "preview width=" + preferSize.width + "preview height=" + preferSize.height);

        return preferSize;
    }
}
