/*
 * Holds the capability flags and forced video sizes for one camera facing. The constructor fills
 * the flags from what Camera.Parameters reports, and CameraConfigManager then adjusts them through
 * the setters. Callers read the getters to decide which camera calls to make. Recording hint,
 * preview-buffer callback and full-screen expansion default to allowed, and only overrides switch
 * them off.
 */
package com.velreren.papaqi.videocapture.camera;

import android.hardware.Camera;

import java.io.Serializable;
import java.util.List;

/**
 * 指定相机设备的特性
 */
public class CameraFeatures implements Serializable {
    private static final long serialVersionUID = 3564701122440757165L;

    /**
     * The type argument is not stored. Each probe only ever sets a flag to true or copies a driver
     * value, so anything the driver does not report stays false.
     */
    public CameraFeatures(Camera.Parameters params, int type) {
        // Flash counts as supported only when torch mode is listed, because recording needs a
        // steady light rather than a single flash.
        if (listContains(Camera.Parameters.FLASH_MODE_TORCH, params.getSupportedFlashModes())) {
            isSupportFlashMode = true;
        }

        if (listContains(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes())) {
            isSupportAutoFocus = true;
        }

        // When the driver reports no zoom, maxZoom stays 0 and zoom ratios stay unsupported.
        if (params.isZoomSupported()) {
            setMaxZoom(params.getMaxZoom());
            params.getZoomRatios();
            isSupportZoomRatios = true;
        }

        isSupportSmoothZoom = params.isSmoothZoomSupported();
    }

    /**
     * Null-safe lookup, because the getSupported lists may be null when a mode is not supported at
     * all.
     */
    private static boolean listContains(String value, List<String> list) {
        return (list != null && list.indexOf(value) >= 0);
    }

    // 返回设备是否支持闪光灯
    private boolean isSupportFlashMode = false;

    public boolean isSupportFlashMode() {
        return isSupportFlashMode;
    }

    public void setSupportFlashMode(boolean value) {
        isSupportFlashMode = value;
    }

    // 返回设备是否支持自动对焦
    private boolean isSupportAutoFocus = false;

    public boolean isSupportAutoFocus() {
        return isSupportAutoFocus;
    }

    public void setSupportAutoFocus(boolean value) {
        isSupportAutoFocus = value;
    }

    // 返回设备是否支持双指放大缩小功能
    private boolean isSupportZoomRatios = false;

    public boolean isSupportZoomRatios() {
        return isSupportZoomRatios;
    }

    public void setSupportZoomRatios(boolean value) {
        isSupportZoomRatios = value;
    }

    // 返回设备是否支持双指放大缩小平滑功能
    private boolean isSupportSmoothZoom = false;

    public boolean isSupportSmoothZoom() {
        return isSupportSmoothZoom;
    }

    public void setSupportSmoothZoom(boolean value) {
        isSupportSmoothZoom = value;
    }

    // 返回设备是否在previewCallback中对Buffer进行操作
    private boolean isPreviewCallbackWithBuffer = true;

    /**
     * True by default. Only the model table switches it off.
     */
    public boolean isPreviewCallbackWithBuffer() {
        return isPreviewCallbackWithBuffer;
    }

    public void setPreviewCallbackWithBuffer(boolean value) {
        isPreviewCallbackWithBuffer = value;
    }

    // 设备能支持的最大缩放倍数
    private int maxZoom;

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    // 设备是否支持设置RecordingHint
    private boolean isSupportRecordingHint = true;

    /**
     * True by default and switched off for models listed in CameraConfigManager or by a stored
     * "0".
     */
    public boolean isSupportRecordingHint() {
        return isSupportRecordingHint;
    }

    public void setSupportRecordingHint(boolean isSupported) {
        isSupportRecordingHint = isSupported;
    }

    /**
     * True by default. It can be switched off by a model override or by a stored "0", and a stored
     * "1" switches it back on.
     */
    private boolean isCanExpandPreviewFullScreen = true;

    public boolean isCanExpandPreviewFullScreen() {
        return isCanExpandPreviewFullScreen;
    }

    public void setCanExpandPreviewFullScreen(boolean value) {
        isCanExpandPreviewFullScreen = value;
    }

    // 7s设备强制设置视频大小
    private String videoSizeFor7s;

    /**
     * Null until a model override or stored JSON sets it, as a "WxH" string such as "1920x1080".
     */
    public String getVideoSizeFor7s() {
        return videoSizeFor7s;
    }

    public void setVideoSizeFor7s(String value) {
        videoSizeFor7s = value;
    }

    // 标准版设备强制设置视频大小
    private String videoSizeForStandard;

    /**
     * Null unless forced, with the same "WxH" form, for example "640x480".
     */
    public String getVideoSizeForStandard() {
        return videoSizeForStandard;
    }

    public void setVideoSizeForStandard(String value) {
        videoSizeForStandard = value;
    }

    // 视频大小
    private VideoSize mVideoSize;

    /**
     * Not set here or in CameraConfigManager, so it stays null until other code stores a chosen
     * size.
     */
    public void setVideoSize(VideoSize value) {
        mVideoSize = value;
    }

    public VideoSize getVideoSize() {
        return mVideoSize;
    }
}
