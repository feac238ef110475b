/*
 * Process-wide owner of the single open Camera device, caching each camera's CameraInfo at
 * construction. open either reuses the device for the same id through reconnect and the saved
 * parameters, or releases it and opens a new one. release drops the one allowed user and calls
 * tryRelease, which frees the device unless idleDeadline lies in the future; in that case it
 * retries through message 1 on a private handler thread. All mutable state is guarded by the
 * instance monitor.
 */
package com.velreren.papaqi.videocapture.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.velreren.papaqi.videocapture.util.CameraUtils;
import com.velreren.papaqi.videocapture.util.Logger;

import java.io.IOException;

public class CameraHolder {
    private final Handler handler;
    private Camera camera;
    private Camera.CameraInfo[] cameraInfos;// 摄像机信息数组
    private Camera.Parameters parameters;// 摄像机参数信息
    private int cameraCount;
    /**
     * Only ever 0 in this class, so tryRelease frees the device at once; a future value would
     * defer the release through message 1.
     */
    private long idleDeadline = 0; // The time the camera idle release will
    // happen.
    private int lockCount = 0;
    /**
     * -1 means no device is held; set whenever the camera is released.
     */
    private int cameraId = -1;

    private static CameraHolder instance = null;// 单例模式



    /**
     * Runs on the "CameraHolder" thread and takes the same monitor as open, so a deferred release
     * happens only if nobody has reopened the camera meanwhile.
     */
    private class CameraHolderHandler extends Handler {
        CameraHolderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    synchronized (CameraHolder.this) {
                        if (lockCount == 0) {
                            tryRelease();
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * The handler thread is started before the handler is built on its looper; cameraInfos is
     * indexed by camera id, 0 to count minus one.
     */
    private CameraHolder() {
        HandlerThread handlerThread = new HandlerThread("CameraHolder");
        handlerThread.start();
        handler = new CameraHolderHandler(handlerThread.getLooper());
        cameraCount = Camera.getNumberOfCameras();//获取摄像头数量
        // 初始化摄像机实例
        cameraInfos = new Camera.CameraInfo[cameraCount];
        //获取对应摄像机实例的相关信息
        for (int i = 0; i < cameraCount; i++) {
            cameraInfos[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfos[i]);
        }
    }

    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    public int getNumberOfCameras() {
        return cameraCount;
    }

    //open camera by id
    public synchronized Camera open(int cameraId)
            throws CameraHardwareException {
        // Callers must release before opening again; only one user may hold the device.
        CameraUtils.checkAssertion(lockCount == 0);
        // A device for a different id is released first, because only one device is kept here.
        if (camera != null && this.cameraId != cameraId) {
            camera.release();
            camera = null;
            this.cameraId = -1;
        }
        if (camera == null) {
            try {
                Logger.logDebugWithTag("CameraHolder", "open camera " + cameraId);
                camera = Camera.open(cameraId);
                this.cameraId = cameraId;
            } catch (RuntimeException e) {
                Logger.logErrorWithTag("CameraHolder", e.toString());
                throw new CameraHardwareException(e);
            }
            // A null device returns null without taking the lock, so no release is expected.
            if (camera == null)
                return null;
            parameters = camera.getParameters();
        } else {
            try {
                // Reopening the same id reconnects and restores the parameters saved at first
                // open. A RuntimeException here returns null without taking the lock.
                camera.reconnect();
            } catch (IOException e) {
                Logger.logErrorWithTag("CameraHolder", "reconnect failed.");
                throw new CameraHardwareException(e);
            }
            catch (RuntimeException e){
                return null;
            }
            camera.setParameters(parameters);
        }
        // Taking the lock cancels any pending message 1 so a deferred release cannot free a camera
        // that is now in use.
        lockCount++;
        handler.removeMessages(1);
        idleDeadline = 0;
        return camera;
    }

    public synchronized void release() {
        CameraUtils.checkAssertion(lockCount == 1);
        lockCount--;
        // Preview is stopped before the device may be released.
        camera.stopPreview();
        tryRelease();
    }

    private synchronized void tryRelease() {
        // Requires that no user holds the lock and that a device is present.
        CameraUtils.checkAssertion(lockCount == 0);
        CameraUtils.checkAssertion(camera != null);
        long now = System.currentTimeMillis();
        if (now < idleDeadline) {
            handler.sendEmptyMessageDelayed(1, idleDeadline - now);
            return;
        }
        camera.release();
        camera = null;
        this.cameraId = -1;
    }
}
