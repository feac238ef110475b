/*
 * Displays video frames that arrive through a SurfaceTexture on a GLSurfaceView. onSurfaceCreated
 * builds an external-texture blitter and its SurfaceTexture and passes the SurfaceTexture to the
 * view. setInputVideoSize records the rotation and the rotated frame size. onDrawFrame latches the
 * newest frame and draws it with a texture matrix that flips, rotates and crops it to the surface
 * shape. notifyPausing frees the GL objects under mPauseLock and wakes a thread blocked in
 * waitPausing, which waits at most one second.
 */
package com.iqiyi.video.ppq.camcorder;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.iqiyi.video.ppq.gles.FullFrameRect;
import com.iqiyi.video.ppq.gles.GlUtil;
import com.iqiyi.video.ppq.gles.Texture2dProgram;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for simple player
 */
public class SimplePlayerSurfaceRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "SimplePlayerSurfaceRenderer";
    private static final boolean VERBOSE = false;

    private SimplePlayerGLView mGLView;
    private FullFrameRect mCameraRect;
    private SurfaceTexture mCameraST;
    private int mCameraTextureId;
    private final float[] mCameraSTMatrix = new float[16];

    /**
     * Set by setInputVideoSize and cleared by onDrawFrame once the new size has been pushed to the
     * shader program on the GL thread.
     */
    private boolean mIncomingSizeUpdated;
    private int mIncomingWidth;
    private int mIncomingHeight;

    private int mSurfaceWidth;
    private int mSurfaceHeight;

    private int mAngle;

    /**
     * True while no GL objects exist. The constructor starts it true, onSurfaceCreated sets it
     * false, and notifyPausing sets it true again, so a repeated notifyPausing deletes nothing
     * twice.
     */
    private boolean mReleased;

    private Object mPauseLock = new Object();

    /**
     * Constructs the Renderer.
     *
     * @param glView the GLView object
     */
    public SimplePlayerSurfaceRenderer(SimplePlayerGLView glView) {
        mGLView = glView;

        mReleased = true;
        mCameraTextureId = -1;

        mIncomingSizeUpdated = false;
        // -1 marks the size as unknown, and onDrawFrame skips drawing until both values are
        // positive.
        mIncomingWidth = mIncomingHeight = -1;

    }

    /**
     * Releases the GL resources and wakes up a thread waiting in waitPausing().
     */
    public void notifyPausing() {
        synchronized (mPauseLock) {
            if (!mReleased) {
                GlUtil.deleteTexture2D(mCameraTextureId);

                if (mCameraST != null) {
                    Log.d(TAG, "renderer pausing -- releasing SurfaceTexture");
                    mCameraST.release();
                    mCameraST = null;
                }

                if (mCameraRect != null) {
                    mCameraRect.release(false);
                    mCameraRect = null;
                }

                mIncomingHeight = mIncomingWidth = -1;
                mReleased = true;
            }
            // Notifies even when nothing was released, so a waiter returns at once instead of
            // after its timeout.
            mPauseLock.notify();
            Log.i(TAG, "gl released");
        }
    }

    /**
     * Waits up to one second for notifyPausing() to release the GL resources
     */
    public void waitPausing() {
        synchronized (mPauseLock) {
            try {
                // Returns on notify or after 1000 ms. No condition is checked, so a notify sent
                // before this wait starts is not seen and the call lasts the full second.
                mPauseLock.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setInputVideoSize(int width, int height, int angle) {
        Log.d(TAG, "setCameraPreviewSize: " + width + "x" + height + " " + angle);
        mAngle = angle;
        // Quarter-turn rotations swap the axes. For example, 1920x1080 at 90 is stored as 1080
        // wide by 1920 high.
        if (mAngle == 90 || mAngle == 270) {
            mIncomingHeight = width;
            mIncomingWidth = height;
        } else {
            mIncomingWidth = width;
            mIncomingHeight = height;
        }
        mIncomingSizeUpdated = true;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
        // Set up the texture blitter that will be used for on-screen display.
        mCameraRect = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));

        mCameraTextureId = mCameraRect.createTextureObject();
        mCameraST = new SurfaceTexture(mCameraTextureId);

        mGLView.onGLSurfaceCreatedListener(mCameraST);

        // Marks the resources live so that notifyPausing will free them.
        mReleased = false;
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        Log.i(TAG, "onSurfaceChanged " + width + "x" + height);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Latch the latest frame.  If there isn't anything new, we'll just re-use whatever
        // was there before.
        mCameraST.updateTexImage();
        // The frame is latched before this check, so frames are still consumed while drawing is
        // skipped.
        if (mIncomingWidth <= 0 || mIncomingHeight <= 0) {
            // Texture size isn't set yet; skip drawing until it is.
            Log.i(TAG, "Drawing before incoming texture size set; skipping");
            return;
        }

        if (mIncomingSizeUpdated) {
            mCameraRect.getProgram().setTexSize(mIncomingWidth, mIncomingHeight);
            mIncomingSizeUpdated = false;
        }

        // Draw the video frame.
        Matrix.setIdentityM(mCameraSTMatrix, 0);
        // The matrix is rebuilt from identity every frame, so changes to the angle or the surface
        // size take effect on the next draw.
        setInputCrop(mCameraSTMatrix);
        mCameraRect.drawFrame(mCameraTextureId, mCameraSTMatrix, mSurfaceWidth, mSurfaceHeight);
    }

    private void setInputCrop(float[] texMatrix) {
        float aspect = (float) mIncomingWidth / mIncomingHeight;
        float aspect2 = (float) mSurfaceWidth / mSurfaceHeight;

        // Flips the texture vertically around its middle row at 0.5.
        Matrix.translateM(texMatrix, 0, 0, 0.5f, 0);
        Matrix.scaleM(texMatrix, 0, 1, -1, 1);
        Matrix.translateM(texMatrix, 0, 0, -0.5f, 0);

        // Rotates about the texture centre by mAngle. mCameraSTMatrix is the same array
        // onDrawFrame passes in as texMatrix.
        Matrix.translateM(mCameraSTMatrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(mCameraSTMatrix, 0, mAngle, 0, 0, 1);
        Matrix.translateM(mCameraSTMatrix, 0, -0.5f, -0.5f, 0);

        GlUtil.setVideoCropMatrix(texMatrix, mIncomingWidth, mIncomingHeight, mAngle);

        // Here, we're just trying to match the shape of the input.
        if (aspect != aspect2) {
            // preserve aspect ratio by cropping
            if (aspect < aspect2) {
                // input narrower than view; crop input vertically.
                Matrix.translateM(texMatrix, 0, 0, 0.5f, 0);
                // Shows only the middle band of the texture height. For example, with input
                // 1080x1920 (0.5625) and surface 1920x1080 (1.778), the scale is 0.316.
                Matrix.scaleM(texMatrix, 0, 1, aspect / aspect2, 1);
                Matrix.translateM(texMatrix, 0, 0, -0.5f, 0);
            } else {
                // input wider than view; crop input horizontally
                Matrix.translateM(texMatrix, 0, 0.5f, 0, 0);
                // Shows only the middle band of the texture width. For example, with input
                // 1920x1080 (1.778) and surface 1080x1920 (0.5625), the scale is 0.316.
                Matrix.scaleM(texMatrix, 0, aspect2 / aspect, 1, 1);
                Matrix.translateM(texMatrix, 0, -0.5f, 0, 0);
            }
        }
    }

    /**
     * Used for test
     */
    private void drawBox() {
        // The scissor limits the red clear to a 100x100 square in the bottom-left corner. It is
        // disabled afterwards so that later clears cover the whole surface.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(0, 0, 100, 100);
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }
}
