/*
 * Plays a movie file through OpenGL with filters, a beauty level, a whitening lookup and an
 * optional logo, all applied by a PlayerSurfaceRenderer. init must run first to build the renderer
 * and set render-when-dirty mode. startPlay blocks until onGLSurfaceCreatedListener supplies the
 * renderer's SurfaceTexture. A MoviePlayer then decodes into a Surface wrapping it, and each
 * decoded frame requests one render. Player callbacks turn presentation times into progress
 * fractions for the listener.
 */
package com.iqiyi.video.ppq.camcorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.iqiyi.gpufilter.FilterAdjuster;

import java.io.File;
import java.io.IOException;

public class PlayerGLView extends GLSurfaceView implements
        SurfaceTexture.OnFrameAvailableListener, IGLSurfaceCreatedListener,
        MoviePlayer.FrameCallback, MoviePlayer.PlayerFeedback {

    private static final String TAG = "PlayerGLView";

    /**
     * Shared by every instance of this class and separate from the encoder in PlayerCamGLView.
     */
    private static TextureMovieEncoder sVideoEncoder = new TextureMovieEncoder();

    private PlayerSurfaceRenderer mRenderer;
    private Camera mCamera;
    private MoviePlayer mPlayer;
    private Object mSurfaceObject;
    private SurfaceTexture mPreviewST;

    private IGLSurfaceCreatedListener mSurfaceCreatedListener;

    private File mOutputFile;
    private boolean mLoop;
    private int mAngle;
    /**
     * Milliseconds; postVideoRender scales it by 1000 to match microsecond timestamps.
     */
    private long mTotalDuration;
    private IVideoProgressListener mProgressListener;

    private String mAppFilesPath;

    private int mCameraPreviewWidth;
    private int mCameraPreviewHeight;


    /**
     * Guarded by mSurfaceObject, so startPlay waits only when the surface callback has not yet
     * run.
     */
    private boolean mSurfaceCreated;

    public PlayerGLView(Context context) {
        super(context);
        initView();
    }

    public PlayerGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mRenderer = null;
        mSurfaceCreated = false;
    }

    /**
     * setEGLContextClientVersion must come before setRenderer, and setRenderMode needs the GL
     * thread that setRenderer starts.
     */
    public void init(String appFilesPath) {
        setEGLContextClientVersion(2);
        mAppFilesPath = appFilesPath;

        mSurfaceObject = new Object();

        mRenderer = new PlayerSurfaceRenderer(this, mAppFilesPath, sVideoEncoder);
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Blocks the caller until the SurfaceTexture exists; mSurfaceObject is created in init, so
     * calling this before init throws NullPointerException. On IOException the new Surface is
     * released and mPlayer stays null.
     */
    public void startPlay(String filePath, long totalDuration, int angle) {
        Log.i(TAG, "startPlay");
        try {
            synchronized (mSurfaceObject) {
                if (!mSurfaceCreated) {
                    mSurfaceObject.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mTotalDuration = totalDuration;
        mAngle = angle;

        mPreviewST.setOnFrameAvailableListener(this);
        Surface surface = new Surface(mPreviewST);
        mPlayer = null;

        try {
            mPlayer = new MoviePlayer(new File(filePath), surface, this, true, mTotalDuration);
        } catch (IOException ioe) {
            Log.e(TAG, "Unable to play movie", ioe);
            surface.release();
            return;
        }

        // Loop mode is applied only here, so later setLoopMode calls take effect at the next
        // startPlay.
        mPlayer.setLoopMode(mLoop);
        mRenderer.setInputVideoSize(mPlayer.getVideoWidth(), mPlayer.getVideoHeight(), mAngle);
        mPlayer.startPlay();
    }

    public void stopPlay() {
        Log.i(TAG, "stopPlay");
        if (mPlayer != null) {
            mPlayer.stopPlay();
            mPlayer = null;
        }
    }

    /**
     * Pauses the GL thread, queues notifyPausing for it, then calls waitPausing on the caller's
     * thread.
     */
    public void release() {
        Log.i(TAG, "release");

        onPause();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // notify the renderer that we want to stop or pause the
                // GL context.
                mRenderer.notifyPausing();
            }
        });
        mRenderer.waitPausing();
    }

    public void pausePlay() {
        Log.i(TAG, "pausePlay");
        if (mPlayer != null) {
            mPlayer.pausePlay();
        }
    }

    public void resumePlay() {
        Log.i(TAG, "resumePlay");
        if (mPlayer != null) {
            mPlayer.resumePlay();
        }
    }

    public void setLogo(boolean ifAddLogo) {
        if (mRenderer != null) {
            mRenderer.setLogo(ifAddLogo);
        }
    }

    public void setLoopMode(boolean loopMode) {
        mLoop = loopMode;
    }

    public void setOnVideoProgressListener(IVideoProgressListener listener) {
        mProgressListener = listener;
    }

    public void setOnGLSurfaceCreatedListener(IGLSurfaceCreatedListener listener) {
        mSurfaceCreatedListener = listener;
    }

    public void setProfileSize(int width, int height) {
        mRenderer.setProfileSize(width, height);
    }

    public void setBeautyFilterLevel(int level) {
        mRenderer.setBeautyFilterLevel(level);
    }

    public void setWhitenLut(String filePath) {
        mRenderer.setWhitenLut(filePath);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Without this request, RENDERMODE_WHEN_DIRTY would leave decoded frames undrawn.
        requestRender();
    }

    @Override
    public void playbackStopped() {
    }

    @Override
    public void preRender(long presentationTimeUsec) {
    }

    /**
     * Example: 5,000,000 us into a 20,000 ms video gives 5e6 / 2e7 = 0.25. A zero duration gives
     * infinity or NaN instead of an exception.
     */
    @Override
    public void postVideoRender(long presentationTimeUsec) {
        double progress = (double) presentationTimeUsec
                / (mTotalDuration * 1000);
        if (mProgressListener != null) {
            mProgressListener.onVideoProgress(progress);
        }
    }

    @Override
    public void endOfVideo() {
        if (mProgressListener != null) {
            mProgressListener.onVideoProgress(1.0);
        }
    }

    @Override
    public void postAudioRender(byte[] audio, int size, long timecode) {
    }

    @Override
    public void endOfAudio() {
    }

    /**
     * The texture is stored before the lock is taken, so the woken startPlay sees it. notify takes
     * effect once the lock is released, after the flag is set. The registered listener then
     * receives the same texture.
     */
    @Override
    public void onGLSurfaceCreatedListener(SurfaceTexture st) {
        mPreviewST = st;
        synchronized (mSurfaceObject) {
            mSurfaceObject.notify();
            mSurfaceCreated = true;
        }
        if (mSurfaceCreatedListener != null) {
            mSurfaceCreatedListener.onGLSurfaceCreatedListener(st);
        }
    }

    public void setCameraFilter(CameraFilter newFilter, CameraFilter oldFilter, float animRatio) {
        mRenderer.changeFilterMode(newFilter, oldFilter, animRatio);
    }

    /**
     * Passes the same filter and the same adjuster in both the new and old positions, with ratio
     * 1.0.
     */
    public void setCameraFilterWithAdjuster(CameraFilter filter, FilterAdjuster.Adjuster adjuster) {
        mRenderer.changeFilterMode(filter, filter, 1.0f, adjuster, adjuster);
    }

}
