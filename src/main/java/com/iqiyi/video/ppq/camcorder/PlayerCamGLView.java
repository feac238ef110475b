/*
 * Plays a movie file through OpenGL and, on the same renderer, drives a camera preview with
 * filters, beauty settings and recording. init must run first: it builds a
 * VideoCameraSurfaceRenderer and shares it with a VideoCameraGLView, which receives nearly all
 * camera and recording calls. startPlay blocks until onGLSurfaceCreatedListener delivers the
 * renderer's SurfaceTexture, then decodes into a Surface wrapping it. Each decoded frame calls
 * onFrameAvailable, which requests one render because the view draws only when dirty. Player
 * callbacks turn presentation times into progress fractions for the listener and mark when the
 * first frame arrives.
 */
package com.iqiyi.video.ppq.camcorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.iqiyi.gpufilter.FilterAdjuster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.ppq.encoder.EglObject;

public class PlayerCamGLView extends GLSurfaceView implements
        SurfaceTexture.OnFrameAvailableListener,
        IGLSurfaceCreatedListener,
        MovieCamPlayer.FrameCallback,
        MovieCamPlayer.PlayerFeedback {

    private static final String TAG = "PlayerGLView";

    /**
     * One encoder is shared by every instance of this class and handed to each renderer built in
     * init.
     */
    private static TextureMovieEncoder sVideoEncoder = new TextureMovieEncoder();

    private VideoCameraSurfaceRenderer mRenderer;
    private VideoCameraGLView mCameraGLView;
    private MovieCamPlayer mPlayer;
    /**
     * Monitor that hands the SurfaceTexture from the surface-created callback to a waiting
     * startPlay; it exists only after init, so startPlay before init throws NullPointerException
     * on the synchronized block.
     */
    private Object mSurfaceObject;
    private SurfaceTexture mPreviewST;

    private IGLSurfaceCreatedListener mSurfaceCreatedListener;

    private boolean mLoop;
    private int mAngle;
    /**
     * Total length in milliseconds; postVideoRender multiplies it by 1000 to compare it with
     * microsecond timestamps.
     */
    private long mTotalDuration;
    private IVideoProgressListener mProgressListener;

    private String mAppFilesPath;

    /**
     * Set under mSurfaceObject's lock, so a startPlay that arrives after the callback skips the
     * wait instead of blocking on a notify that already happened.
     */
    private boolean mSurfaceCreated;
    /**
     * Becomes true in notifyFirstFrame and is cleared by stopPlay, so it reflects only the current
     * playback.
     */
    private boolean mIsFirstFrameDecoded;

    public PlayerCamGLView(Context context) {
        super(context);
        initView();
    }

    public PlayerCamGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Runs from both constructors; real setup waits for init, so the renderer stays null until
     * then.
     */
    private void initView() {
        mRenderer = null;
        mSurfaceCreated = false;
        mIsFirstFrameDecoded = false;
    }

    public void init(String appFilesPath) {
        // GLSurfaceView requires the client version to be set before setRenderer.
        setEGLContextClientVersion(2);
        mAppFilesPath = appFilesPath;

        mSurfaceObject = new Object();

        mCameraGLView = new VideoCameraGLView(getContext());

        mRenderer = new VideoCameraSurfaceRenderer(this, mCameraGLView, mAppFilesPath, sVideoEncoder);
        // setRenderer starts the GL thread and setRenderMode needs that thread, so these two calls
        // must stay in this order.
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mAppFilesPath = appFilesPath;

        // The camera view gets the same renderer, so camera preview and movie playback draw
        // through one renderer.
        mCameraGLView.init(mAppFilesPath, mRenderer, true);
    }

    /**
     * Reads rotation and duration from the file's metadata, then delegates. A missing or
     * non-numeric value makes the parse throw NumberFormatException (parsing null does too); this
     * is logged and leaves that value at 0.
     */
    public void startPlay(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(filePath);

        int angle = 0;
        try {
            angle = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (NumberFormatException e){
            Log.e("PlayerGLView", "can't extractMetadata to get mAngle");
        }

        long duration = 0;
        try {
            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (NumberFormatException e) {
            Log.e("PlayerGLView", "can't extractMetadata to get mDuration");
        }

        startPlay(filePath, duration, angle);
    }

    /**
     * Blocks the caller until the renderer's SurfaceTexture exists, then starts decoding into it.
     * The angle goes to the renderer and the duration to progress reporting; if the player cannot
     * be built, the Surface is released and nothing plays.
     */
    public void startPlay(String filePath, long totalDuration, int angle) {
        Log.e(TAG, "startPlay");
        try {
            synchronized (mSurfaceObject) {
                // Checked under the lock, so a callback that already ran is not waited for.
                if (!mSurfaceCreated) {
                    mSurfaceObject.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mTotalDuration = totalDuration;
        mAngle = angle;

        // Each frame the decoder writes into the texture reaches onFrameAvailable, which triggers
        // one render.
        mPreviewST.setOnFrameAvailableListener(this);
        Surface surface = new Surface(mPreviewST);
        // Cleared first so that, if construction throws, pause, resume and stop calls find no
        // stale player.
        mPlayer = null;

        try {
            mPlayer = new MovieCamPlayer(new File(filePath), surface, this, true, mTotalDuration);
        } catch (IOException ioe) {
            Log.e(TAG, "Unable to play movie", ioe);
            surface.release();
            return;
        }

        // Loop mode is read only here, so setLoopMode affects only later startPlay calls.
        mPlayer.setLoopMode(mLoop);
        // Size and rotation reach the renderer before decoding starts, so they are in place before
        // any frame is drawn.
        mRenderer.setInputVideoSize(mPlayer.getVideoWidth(), mPlayer.getVideoHeight(), mAngle);
        mPlayer.startPlay();

    }

    public void startRecord(String filePath) {
        mCameraGLView.startRecord(filePath);
    }

    public void startRecord(FileOutputStream out, FileOutputStream outIndex) {
        mCameraGLView.startRecord(out, outIndex);
    }

    public void stopRecord() {
        mCameraGLView.stopRecord();
    }

    public void restartPlay() {
        Log.i(TAG, "restartPlay");
        if (mPlayer != null) {
            mPlayer.restart();
        }
    }

    /**
     * Also clears the first-frame flag, so isFirstFrameDecoded stays false until the next playback
     * decodes a frame.
     */
    public void stopPlay() {
        Log.i(TAG, "stopPlay");
        if (mPlayer != null) {
            mPlayer.stopPlay();
            mPlayer = null;
        }

        mIsFirstFrameDecoded = false;
    }

    /**
     * Turns off the ending animation, pauses the GL thread, queues notifyPausing to run on it,
     * then calls waitPausing on the caller's thread.
     */
    public void release() {
        Log.i(TAG, "release");

        addEndingAnimation(false, null);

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

    /**
     * Freezes playback and shows the ending animation with the given snapshot; recoveryFromEnding
     * resumes playback and turns the animation off.
     */
    public void addEndingAnimation(final Bitmap lastSnapshot) {
        Log.i(TAG, "pausePlay");
        if (mPlayer != null) {
            mPlayer.pausePlay();
        }
        addEndingAnimation(true, lastSnapshot);
    }

    public void recoveryFromEnding() {
        Log.i(TAG, "resumePlay");
        if (mPlayer != null) {
            mPlayer.resumePlay();
        }
        addEndingAnimation(false, null);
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

    /**
     * Reports false when no player exists, for example before startPlay or after stopPlay.
     */
    public boolean isPaused() {
        return (mPlayer != null) ? mPlayer.isPaused() : false;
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

    /**
     * This overload only toggles the ending animation on the renderer and leaves playback
     * untouched.
     */
    public void addEndingAnimation(final boolean end, final Bitmap lastSnapshot) {
        mRenderer.addEndingAnimation(end, lastSnapshot);
    }

    public void setEndingAnimationTime(float time) {
        mRenderer.setEndingAnimationTime(time);
    }

    public void setEndingStayTime(float time) {
        mRenderer.setEndingStayTime(time);
    }

    public void setOnRecordStatusListener(IRecordStatusListener l) {
        mRenderer.setOnRecordStatusListener(l);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Needed because init sets RENDERMODE_WHEN_DIRTY; without this request no decoded frame
        // would be drawn.
        requestRender();
    }

    @Override
    public void playbackStopped() {
    }

    @Override
    public void preRender(long presentationTimeUsec) {
    }

    /**
     * Progress is microseconds divided by milliseconds times 1000: a frame at 2,500,000 us in a
     * 10,000 ms video gives 0.25. With a duration of 0 the divisor is zero, and the double
     * division yields infinity or NaN instead of throwing.
     */
    @Override
    public void postVideoRender(long presentationTimeUsec) {
        double progress = (double) presentationTimeUsec
                / (mTotalDuration * 1000);
        if (mProgressListener != null) {
            mProgressListener.onVideoProgress(progress);
        }
    }

    /**
     * Reports exactly 1.0 at the end, so listeners see completion whatever the last frame's
     * timestamp was.
     */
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
     * The texture is stored before the lock is taken, and the flag and notify happen under the
     * lock. notify wakes the waiter only once the lock is released, after the flag is true, so the
     * woken startPlay sees mPreviewST set. The outer listener then gets the same texture.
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

    public void setVideoProfileSize(int width, int height) {
        mRenderer.setVideoProfileSize(width, height);
    }

    public void setBitrate(int bitrate) {
        mCameraGLView.setBitrate(bitrate);
    }

    public void setVdMode(boolean open) {
        mCameraGLView.setVdMode(open);
    }

    public boolean isFirstFrameDecoded() {
        return mIsFirstFrameDecoded;
    }

    public void registerVdModelCreatedListener(IVirtualDresserListener listener) {
        mCameraGLView.registerVdModelCreatedListener(listener);
    }

    public void setVdEnginePath(String modelFolderPath) {
        mCameraGLView.setVdEnginePath(modelFolderPath);
    }

    public void setFrameCaptureFinishedListener(IFrameCaptureFinishedListener listener) {
        mCameraGLView.setFrameCaptureFinishedListener(listener);
    }

    public void registerEncoderResultsListener(IEncoderResultsListener listener) {
        mCameraGLView.registerEncoderResultsListener(listener);
    }

    public boolean isRecording() {
        return mCameraGLView.isRecording();
    }

    public EglObject getCurrentContext() {
        return mCameraGLView.getCurrentContext();
    }

    public void setCameraFilter(CameraFilter filter) {
        mCameraGLView.setCameraFilter(filter);
    }

    public void setCameraFilter(CameraFilter newFilter, CameraFilter oldFilter, float animRatio) {
        mCameraGLView.setCameraFilter(newFilter, oldFilter, animRatio);
    }

    public void setCameraFilterWithAdjuster(CameraFilter filter, FilterAdjuster.Adjuster adjuster) {
        mCameraGLView.setCameraFilterWithAdjuster(filter, adjuster);
    }

    public float getMaxZoom() {
        return mCameraGLView.getMaxZoom();
    }

    public void setCameraPreviewSize(int w, int h) {
        mCameraGLView.setCameraPreviewSize(w, h);
    }

    public void setProfileSize(int width, int height) {
        mCameraGLView.setProfileSize(width, height);
    }

    public void setDisplayRotation(int degrees) {
        mCameraGLView.setDisplayRotation(degrees);
    }

    public void startPreview(Camera camera) throws Exception {
        mCameraGLView.startPreview(camera);
    }

    public void resumeRecord() {
        mCameraGLView.resumeRecord();
    }

    public void pauseRecord() {
        mCameraGLView.pauseRecord();
    }

    public void stopPreview() {
        mCameraGLView.stopPreview();
    }

    public void releaseVdModels() {
        mCameraGLView.releaseVdModels();
    }

    public void setFlipFlag(boolean flipFlag) {
        mCameraGLView.setFlipFlag(flipFlag);
    }

    public void setCameraState(boolean state) {
        mCameraGLView.setCameraState(state);
    }

    public void setZoom(float value) {
        mCameraGLView.setZoom(value);
    }

    public void setWhitenLut(String filePath) {
        mCameraGLView.setWhitenLut(filePath);
    }

    public void setBeautyFilterLevel(int level) {
        mCameraGLView.setBeautyFilterLevel(level);
    }

    public void setLiveMopiLevel(int level) {
        mCameraGLView.setLiveMopiLevel(level);;
    }

    public void setLiveLightenLevel(int level) {
        mCameraGLView.setLiveLightenLevel(level);
    }

    public void setLiveContrastLevel(int level) {
        mCameraGLView.setLiveContrastLevel(level);
    }

    public void setSlimmingFaceLevel(int level) {
        mCameraGLView.setSlimmingFaceLevel(level);
    }

    public void setSlimmingFaceDirection(int direction) {
        mCameraGLView.setSlimmingFaceDirection(direction);
    }

    /**
     * Forwards to the camera view rather than storing the listener in this class.
     */
    public void setOnGLSurfaceCreatedListener(IGLSurfaceCreatedListener listener) {
        mCameraGLView.setOnGLSurfaceCreatedListener(listener);
    }

    public void setImageQualityThreshold(float threshold) {
        if(mCameraGLView != null) {
            mCameraGLView.setImageQualityThreshold(threshold);
        }
    }

    /**
     * Reports true when the camera view does not exist yet, that is, before init.
     */
    public boolean isImageQualityMet() {
        return mCameraGLView != null ? mCameraGLView.isImageQualityMet() : true;
    }

    /**
     * Player callback for the first decoded frame; stopPlay resets the flag.
     */
    @Override
    public void notifyFirstFrame() {
        mIsFirstFrameDecoded = true;
    }

}
