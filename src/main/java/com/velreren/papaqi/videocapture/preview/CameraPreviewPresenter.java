/*
 * Connects the shared CameraManager singleton to a CameraView. When the GL surface reports its
 * SurfaceTexture, the presenter stores it and, if a camera is already open, binds it and starts
 * the preview. openCamera opens the camera for the current facing index. startPreview then binds
 * the stored texture, starts the preview, and gives the view the portrait-ordered preview size and
 * the Camera. switchCamera tears this setup down and rebuilds it for the other facing, stopPreview
 * releases the camera, and the remaining methods forward straight to the view.
 */
package com.velreren.papaqi.videocapture.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.velreren.papaqi.videocapture.camera.CameraManager;
import com.velreren.papaqi.videocapture.preview.CameraContract.CameraView;
import com.velreren.papaqi.videocapture.preview.CameraContract.SurfaceCreatedListener;
import com.velreren.papaqi.videocapture.util.Logger;

@SuppressWarnings("deprecation")
public class CameraPreviewPresenter implements SurfaceCreatedListener {

    protected CameraView view;
    /**
     * Facing index toggled between 0 and 1 by switchCamera; passed as-is to openCamera.
     */
    protected int cameraFacing = 1;
    protected boolean switching = false; // 是否正在切换摄像头，切换过程采用同步方式，防止重复切换及切换参数错乱
    /**
     * Last texture delivered by the GL surface; null until onGLSurfaceCreatedListener runs, and
     * reused by startPreview and switchCamera.
     */
    protected SurfaceTexture surfaceTexture;

    /**
     * 构造函数，需要传入相机预览相关的view视图接口
     */
    public CameraPreviewPresenter(CameraView view) {
        this.view = view;
    }

    @Override
    public void onGLSurfaceCreatedListener(SurfaceTexture surface) {
        attachSurface(surface);
    }

    /**
     * The texture is stored even when no camera is open yet, so a later startPreview or
     * switchCamera can attach it.
     */
    private void attachSurface(SurfaceTexture surface) {
        view.setSurfaceTexture(surface);
        surface.setOnFrameAvailableListener(view.getFrameListener());
        surfaceTexture = surface;
        if (CameraManager.getInstance().getCamera() != null) {
            CameraManager.getInstance().setPreviewTexture(surface);

            Logger.logDebugWithTag("CameraGLViewPresenter", "handleSetSurfaceTexture start");

            try {
                // Blocks the calling thread for 200 ms before starting the preview; an
                // interruption is only printed and the preview still starts.
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CameraManager.getInstance().startPreview();

            Logger.logDebugWithTag("tag_capture", "handleSetSurfaceTexture startPreview()");
            view.setPreviewing(true);
            Logger.logDebugWithTag("CameraGLViewPresenter", "handleSetSurfaceTexture finish");
        }
    }

    public void stopPreview() {
        // The callback is cleared first and then the camera is released; the stored texture is
        // kept for the next startPreview.
        CameraManager.getInstance().setPreviewCallback(null);
        CameraManager.getInstance().releaseCamera();

    }

    public synchronized void startPreview() {
        Logger.logDebugWithTag("CameraGLViewPresenter", "startPreview() BEGIN");
        // Without an open camera nothing is bound or sized, so openCamera must run first.
        if (CameraManager.getInstance().getCamera() == null) {
            Logger.logErrorWithTag("CameraGLViewPresenter", "startPreview() Camera == null");
            return;
        }
        if (surfaceTexture != null) {
            CameraManager.getInstance().setPreviewTexture(surfaceTexture);
            CameraManager.getInstance().startPreview();
            view.setPreviewing(true);
        }

        Camera.Size demension = CameraManager.getInstance().getPreviewSize();
        // Orders the size for portrait: width takes the smaller side and height the larger, so a
        // 1280x720 preview reaches the view as 720x1280.
        int width = demension.width < demension.height ? demension.width : demension.height;
        int height = demension.width > demension.height ? demension.width : demension.height;
        view.setPreviewSize(width, height);
        // Exceptions from the view while it takes the Camera are logged and swallowed, so the
        // method still finishes.
        try {
            view.setCamera(CameraManager.getInstance().getCamera());
        } catch (Exception e) {

            Logger.logDebugWithTag("CameraGLViewPresenter", "startPreview() exception");
            e.printStackTrace();
        }
        Logger.logDebugWithTag("CameraGLViewPresenter", "startPreview() END");

    }

    public void releaseView() {
        view.releasePreview();
    }

    public void openCamera(Context context, int width, int height) {
        CameraManager.getInstance().openCamera(context, cameraFacing, width, height);
    }

    public synchronized void switchCamera(Context context, int width, int height) {
        if (switching) {
            return;
        }

        // With one camera or none the call does nothing and the facing index stays unchanged.
        if (CameraManager.getInstance().getCameraCount() > 1) {
            // Toggles the facing index between 0 and 1: 1 becomes (1+1)%2 = 0, and 0 becomes 1.
            cameraFacing = (cameraFacing + 1) % 2;
            switching = true;

            view.releasePreview();
            CameraManager.getInstance().setPreviewCallback(null);
            CameraManager.getInstance().releaseCamera();
            CameraManager.getInstance().openCamera(context, cameraFacing, width, height);
            CameraManager.getInstance().setPreviewTexture(surfaceTexture);
            CameraManager.getInstance().startPreview();
            // Re-enters the synchronized startPreview on the same lock. That call binds the
            // texture and starts the preview again, then pushes the new size and Camera to the
            // view.
            startPreview();
            switching = false;
        }
    }

    public void startRecord(String output) {
        try {
            // Any exception from the view is logged and dropped, so callers get no signal that
            // recording failed to start.
            view.startRecord(output);
        } catch (Exception e) {

            Logger.logDebugWithTag("CameraGLViewPresenter", "startRecord() exception 获取权限失败");

        }
    }

    public int getCameraId() {
        return cameraFacing;
    }

    public void onPreviewReady() {
        view.onPreviewReady();
    }

    public void hideHint() {
        view.hideSlideHint();
    }

    public void showHint() {
        view.showSlideHint();
    }

    public long getRecordedDuration() {
        return view.getRecordedDuration();
    }

}
