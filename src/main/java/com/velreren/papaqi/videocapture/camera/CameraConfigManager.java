/*
 * Builds and caches one CameraFeatures per facing (back, or anything else treated as front),
 * starting from what the driver's Camera.Parameters report. Per-model overrides are applied next,
 * then JSON settings read from CameraParamsStore, so stored settings win over the model table for
 * the keys they carry. The first call for a facing fixes the result: later calls return the cached
 * object and ignore the parameters passed in. The class also sets preview display orientation,
 * using fixed angles for a few models and CameraUtils otherwise.
 */
package com.velreren.papaqi.videocapture.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;

import com.velreren.papaqi.videocapture.util.CameraParamsStore;
import com.velreren.papaqi.videocapture.util.CameraUtils;
import com.velreren.papaqi.videocapture.util.DeviceInfo;
import com.velreren.papaqi.videocapture.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraConfigManager {
    /**
     * Created lazily by getInstance on first use and kept for the process, so the two feature
     * caches below live as long as it does.
     */
    private static CameraConfigManager instance;

    private CameraConfigManager() {

    }

    public static CameraConfigManager getInstance() {
        if (instance == null) {
            instance = new CameraConfigManager();
        }
        return instance;
    }

    private static final String className = CameraConfigManager.class.getSimpleName();

    /**
     * String flags used in the stored JSON: "1" turns a feature on, "0" turns it off, and any
     * other value, such as the unset "-1", leaves it as the driver and model table left it.
     */
    public static String VALUE_TRUE = "1";
    public static String VALUE_FALSE = "0";
    public static String VALUE_UNSET = "-1";

    /**
     * Cached per facing and never cleared, so probing and overrides run at most once for each
     * slot.
     */
    private CameraFeatures backFeatures;
    private CameraFeatures frontFeatures;

    /**
     * Any id other than CAMERA_FACING_BACK is stored in the front slot. Quirks run before the
     * remote config so that a stored "0" or "1" can undo a model override.
     */
    public CameraFeatures getFeatures(Context context, Camera.Parameters parameters, int cameraId) {
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (backFeatures == null) {
                backFeatures = new CameraFeatures(parameters, cameraId);
                applyDeviceQuirks(cameraId, backFeatures);
                applyRemoteConfig(context, cameraId, backFeatures);
            }

            return backFeatures;
        } else {
            if (frontFeatures == null) {
                frontFeatures = new CameraFeatures(parameters, cameraId);
                applyDeviceQuirks(cameraId, frontFeatures);
                applyRemoteConfig(context, cameraId, frontFeatures);
            }

            return frontFeatures;
        }
    }

    /**
     * Matches the device model against a fixed table and switches individual features off or
     * forces video sizes given as "WxH" strings. Only the first matching branch runs.
     */
    private void applyDeviceQuirks(int cameraId, CameraFeatures feat) {
        String model = DeviceInfo.getModel();
        Logger.logDebugWithTag("TAG", model);
        // Most entries compare the model case-insensitively, a few compare it exactly, and the
        // SM-N9008 entry below matches any model that contains that text.
        if (model.equalsIgnoreCase("5832")) {
            feat.setSupportZoomRatios(false);
            feat.setPreviewCallbackWithBuffer(false);
        } else if (model.equalsIgnoreCase("Coolpad 5890")) {
            if (cameraId == 1)
            {
                feat.setSupportZoomRatios(false);
            }
        } else if (model.equalsIgnoreCase("8870")) {
            feat.setPreviewCallbackWithBuffer(false);
        } else if (model.equalsIgnoreCase("Coolpad 7019")) {
            feat.setSupportZoomRatios(false);
        } else if (model.equalsIgnoreCase("100C")) {
            feat.setVideoSizeForStandard("640x480");
        } else if (model.equalsIgnoreCase("HUAWEI G525-U00")) {
            if (cameraId == 1) {
                feat.setSupportZoomRatios(false);
            }
        } else if (model.equalsIgnoreCase("HUAWEI G520-0000")) {
            if (cameraId == 1) {
                feat.setSupportZoomRatios(false);
            }
        } else if (model.equalsIgnoreCase("HUAWEI G510-0010")) {
            if (cameraId == 1) {
                feat.setSupportZoomRatios(false);
            }
        } else if (model.equalsIgnoreCase("HUAWEI C8813")) {
            if (cameraId == 0) {
                feat.setSupportZoomRatios(false);
            } else {
                feat.setSupportZoomRatios(false);
            }
        } else if (model.equalsIgnoreCase("Lenovo A820t")) {
            feat.setSupportRecordingHint(false);
        } else if (model.equalsIgnoreCase("Lenovo A820")) {
            feat.setSupportRecordingHint(false);
        } else if (model.equals("SM-G3508")) {
            feat.setVideoSizeForStandard("720x480");
        } else if (model.equals("GT-I9158")) {
            feat.setVideoSizeForStandard("1920x1080");
            feat.setVideoSizeFor7s("1920x1080");
            feat.setCanExpandPreviewFullScreen(false);
        } else if (model.equalsIgnoreCase("GT-S7572")) {
            feat.setVideoSizeForStandard("640x480");
        } else if (model.equalsIgnoreCase("SM-C101")) {
            if (cameraId == 0) {
                feat.setVideoSizeForStandard("1920x1080");
            } else {
                feat.setVideoSizeForStandard("640x480");
            }
        } else if (model.equalsIgnoreCase("GT-I9500")) {

        } else if (model.equalsIgnoreCase("GT-I9508")) {
            feat.setVideoSizeForStandard("1920x1080");
        } else if (model.equalsIgnoreCase("SM-N9002")) {
            feat.setVideoSizeFor7s("1920x1080");
        } else if (model.contains("SM-N9008")) {
            feat.setSupportRecordingHint(false);
        } else if (model.equalsIgnoreCase("X909")) {
            feat.setVideoSizeFor7s("1920x1080");
        } else if (model.equalsIgnoreCase("X9007")) {
            feat.setSupportRecordingHint(false);
        } else if (model.equals("N1T")) {
            feat.setVideoSizeFor7s("1920x1080");
        } else if (model.equalsIgnoreCase("R827T")) {
            feat.setVideoSizeForStandard("640x480");
        } else if (model.equalsIgnoreCase("ME863")) {
            if (cameraId == 1) {
                feat.setSupportZoomRatios(false);
            }
        } else if (model.equalsIgnoreCase("LT26ii")) {
            if (cameraId == 1) {
                feat.setSupportZoomRatios(false);
            }
        } else if (model.equalsIgnoreCase("LG-P769")) {
            if (cameraId == 1) {
                feat.setSupportSmoothZoom(false);
            }
        } else if (model.equalsIgnoreCase("vivo E1")) {
            if (cameraId == 0) {
                feat.setSupportFlashMode(false);
            }
        } else if (model.equalsIgnoreCase("N622")) {
            feat.setSupportFlashMode(false);
        } else if (model.equalsIgnoreCase("MI 3")) {
            feat.setVideoSizeForStandard("640x480");
        } else if (model.equalsIgnoreCase("MI 2SC")) {
            feat.setVideoSizeFor7s("1280x720");
        } else if (model.equalsIgnoreCase("MI 2")) {
            feat.setVideoSizeFor7s("1280x720");
        } else if (model.equalsIgnoreCase("2014811")) {
            feat.setSupportRecordingHint(false);
        }

        // Runs after the model table for every model, so camera id 1 always ends up without flash
        // here. Only the driver probe could have turned it on, and the remote config has no flash
        // key.
        if (cameraId == 1) {
            feat.setSupportFlashMode(false);
        }
    }

    /**
     * Reads the device model once and hands it to setOrientation.
     */
    public void applyOrientation(Activity activity, Camera camera, int cameraId) {
        setOrientation(activity, camera, cameraId, DeviceInfo.getModel());
    }

    /**
     * Three models get a hard-coded rotation, 270 degrees for the front facing and 90 for any
     * other id. Every other model goes through CameraUtils.setCameraDisplayOrientation with the
     * activity.
     */
    private void setOrientation(Activity activity, Camera camera, int cameraId, String model) {
        Logger.logDebugWithTag(className, "setOrientation() model=" + model + " cameraId=" + cameraId);
        // Exact, case-sensitive comparison, so a model string that differs only in letter case
        // takes the CameraUtils path.
        if (model.equals("M7009") || model.equals("TL6000") || model.equals("XC2")) {
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera.setDisplayOrientation(270);
            } else {
                camera.setDisplayOrientation(90);
            }
        } else {
            CameraUtils.setCameraDisplayOrientation(activity, cameraId, camera);
        }
    }

    /**
     * Reads the JSON saved for this facing and applies only the keys it finds, on top of what the
     * probe and the model table already set.
     */
    private void applyRemoteConfig(Context context, int cameraId, CameraFeatures feat) {
        String jsonString = null;
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            jsonString = CameraParamsStore.getBackCameraParamsJson(context);
        } else {
            jsonString = CameraParamsStore.getFrontCameraParamsJson(context);
        }

        // A null or empty stored string means no override, so the features stay as the probe and
        // model table left them.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // Malformed JSON throws here, before any key is applied. A failure on a later key
                // leaves the settings already made in place.
                JSONObject json = new JSONObject(jsonString);
                if (json.has("standard_vidoe_size")) {
                    String videoSize = json.getString("standard_vidoe_size");
                    // An empty size string is skipped, so it cannot clear a size forced by the
                    // model table.
                    if (!TextUtils.isEmpty(videoSize)) {
                        feat.setVideoSizeForStandard(videoSize);
                    }
                }

                if (json.has("the7_vidoe_size")) {
                    String videoSize = json.getString("the7_vidoe_size");
                    if (!TextUtils.isEmpty(videoSize)) {
                        feat.setVideoSizeFor7s(videoSize);
                    }
                }

                // The boolean keys are compared with VALUE_TRUE and VALUE_FALSE. For example, "1"
                // turns recording hint on even for a model the table disabled, while "-1" changes
                // nothing.
                if (json.has("support_recording_hint")) {
                    String value = json.getString("support_recording_hint");
                    if (value.equals(VALUE_TRUE)) {
                        feat.setSupportRecordingHint(true);
                    } else if (value.equals(VALUE_FALSE)) {
                        feat.setSupportRecordingHint(false);
                    }
                }

                if (json.has("support_auto_focus")) {
                    String value = json.getString("support_auto_focus");
                    if (value.equals(VALUE_TRUE)) {
                        feat.setSupportAutoFocus(true);
                    } else if (value.equals(VALUE_FALSE)) {
                        feat.setSupportAutoFocus(false);
                    }
                }

                if (json.has("support_expand_fullscreen")) {
                    String value = json.getString("support_expand_fullscreen");
                    if (value.equals(VALUE_TRUE)) {
                        feat.setCanExpandPreviewFullScreen(true);
                    } else if (value.equals(VALUE_FALSE)) {
                        feat.setCanExpandPreviewFullScreen(false);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
