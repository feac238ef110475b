/*
 * Renders camera preview frames on the GL thread and feeds the same frames to a
 * TextureMovieEncoder. Camera images arrive through a SurfaceTexture on an external texture. Each
 * onDrawFrame latches the newest image and crops it to the recording profile's aspect ratio. It
 * then either copies the image straight through or runs it through GpuFilterManager (beauty
 * levels, LUT, filter mixing, slimming, virtual dresser), optionally mirrors it, writes the result
 * into an encoder texture and draws that texture to the screen. Other threads only set fields; the
 * GL thread applies them on the next frame and starts or resumes the encoder there, because the
 * encoder needs the current EGL context. onSurfaceCreated allocates the GL objects, notifyPausing
 * frees them and wakes a thread blocked in waitPausing, and an ending-animation path blurs a
 * frame, overlays a logo and pauses recording when it finishes.
 */
package com.iqiyi.video.ppq.camcorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.iqiyi.gpufilter.FilterAdjuster;
import com.iqiyi.gpufilter.GpuFilterManager;
import com.iqiyi.video.ppq.gles.FullFrameRect;
import com.iqiyi.video.ppq.gles.GlUtil;
import com.iqiyi.video.ppq.gles.Texture2dProgram;
import com.iqiyi.video.virtualdresser.VdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.ppq.encoder.EglObject;
import org.cocos2dx.lib.ppq.encoder.EncoderUtils;

/**
 * Renderer object for our GLSurfaceView.
 */
public class CameraSurfaceRenderer implements GLSurfaceView.Renderer {

    private static final boolean VERBOSE = false;

    private final boolean mUseFBO = true;


    /**
     * Values of mRecordingStatus, which is -1 until onSurfaceCreated sets it. OFF means the
     * encoder must be started on the next recording frame. RESUMED means the encoder is already
     * running and only needs the new EGL context. ON means frames flow normally.
     */
    private static final int RECORDING_OFF = 0;

    private static final int RECORDING_ON = 1;

    private static final int RECORDING_RESUMED = 2;

    private CameraGLView mGLView;//界面预览的主体
    private SurfaceTexture mCameraST;//surfaceTexture,用于mCameraRect和摄像头输出的桥梁
    private TextureMovieEncoder mVideoEncoder;// 编码器
    private File mOutputFile;// 录制视频输出文件
    private FileOutputStream mAudioStream;
    private FileOutputStream mVideoStream;
    private boolean mLogoEnable;// 是否水印
    private boolean mIsPreview;// 是否在摄像头预览中
    private boolean mFilterOnPreviewOnly;

    private FullFrameRect mCameraRect;//用于渲染摄像头输出内容
    private FullFrameRect mDisplayRect;//用于输出
    private FullFrameRect mFilterRect;//		滤镜渲染
    private FullFrameRect mVGuassRect;//垂直高斯渲染
    private FullFrameRect mHGuassRect;//水平高斯渲染
    private FullFrameRect mFlipRect;//翻转
    private FullFrameRect mBlitRect;//合并背景和水印带动画
    private FullFrameRect mScaleRect;//缩放


    private final float[] mCameraSTMatrix = new float[16];//摄像头surfaceTexture的变换矩阵
    private final float[] mLogoSTMatrix = new float[16];//logo纹理的变换矩阵
    private float[] mDisplayMatrix = new float[16];//输出渲染输出的变换矩阵
    private float[] mZoomInOutMatrix = new float[16];//输入渲染输出的变换矩阵
    /**
     * When true, live mode derives lighten and contrast from mBeautyFilterLevel; any of the three
     * manual live setters turns it off.
     */
    private boolean mSmartBeautyMode = true;
    private String mWhitenLutPath = "";
    private int mBeautyFilterLevel = 0;
    private int mLiveMopiLevel = 0;
    private int mLiveLightenLevel = 0;
    private int mLiveContrastLevel = 0;
    private int mSlimmingLevel = 0;
    private int mSlimmingDirection = 0;
    private int mCameraTextureId;
    private int mLogoTextureId;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int mRecordingStatus;
    private int mDisplayRotation;
    private int mMuxerOrientation;
    private int mProfileWidth;
    private int mProfileHeight;
    private int mBitrate;
    private String mProfile;

    private boolean mRecordingEnabled;// 是否正在录制
    private boolean mRecordingPaused;

    /**
     * Set by setCameraPreviewSize on any thread and consumed once in onDrawFrame, which pushes the
     * size to the camera program; a width or height of -1 means unknown and makes onDrawFrame skip
     * drawing.
     */
    private boolean mIncomingSizeUpdated;
    private int mIncomingWidth;
    private int mIncomingHeight;

    private int mFiltedTextureId;
    private int mFiltedFrameBuffer;

    /**
     * Raised by onSurfaceChanged so that the next drawn frame recomputes the display margins or
     * crop.
     */
    private boolean mSurfaceSizeUpdated;
    private GpuFilterManager mFilterManager = null;
    private boolean mIsVideoLive = false;
    private boolean mIsVdMode = false;
    private String mVdResPathString = "";
    private boolean mVdModelCreated = false;
    private boolean mVdGLInitialized = false;

    private boolean mCaptureCurrentFrame = false;//是否捕捉一帧

    private boolean mShouldResetEncoderOnContextUpdated;

    /**
     * Read and written only through the synchronized accessors. hangUpRecording sets it, and
     * onSurfaceCreated consumes it in live mode to restart recording on the new context.
     */
    private boolean mRecordingHangUp = false;

    private float mZoomInOut = 1.0f;
    private long mFrameCount = 0;
    private int mCount = 0;

    private final static int FILTER_NONE = 0;
    private final static int FILTER_BLACK_WHITE = 1;// 黑白色
    private final static int FILTER_BLUR = 2;// 模糊
    private final static int FILTER_SHARPEN = 3;// 锐化
    private final static int FILTER_EDGE_DETECT = 4;// 边缘检测
    private final static int FILTER_EMBOSS = 5;// 浮雕

    private boolean mFlipMode = false;// 默认不是翻转
    private boolean mIsUsingCrop = false;

    private boolean mUseStereoChannel = false;//默认为false

    private boolean mRemoveZeroInput = false;//默认为false

    private IRecordStatusListener mRecordStatusListener;

    private String mAudioRecorderSource = "MIC";


    /**
     * Ending animation state. mAddEndingAnimation is read once per frame, mGotGaussImage marks the
     * blurred background as ready, and mNotifyEndingAnimation lets the finish callback fire once.
     * On each frame mBackgoundWeight rises from 0, and then mLogoWeight falls from 1, by
     * mEndingAnimationStep.
     */
    private boolean mAddEndingAnimation = false;
    private Bitmap mEndingLogo = null;
    private boolean mLogoTextureCreated = false;
    private boolean mGotGaussImage = false;
    private boolean mNotifyEndingAnimation = false;
    private float mBackgoundWeight = 0;
    private float mLogoWeight = 1;

    /**
     * Wall-clock milliseconds at which the logo weight reached zero; it stays non-positive while
     * the animation is still running.
     */
    private long mAnimationFinishedTime = -1;

    /**
     * Scale and offset for the logo texture coordinates, derived in addEndingAnimation from the
     * logo bitmap size; each stays -1 until a logo is given.
     */
    private float mHScaleParam = -1;
    private float mVScaleParam = -1;
    private float mHOffset = -1;
    private float mVOffset = -1;

    /**
     * Frame limiting state. mTimePerFrame is the window length in nanoseconds,
     * mCurrentRefineTimeStamp and mNextRefineTimeStamp bound the current window, and mFrameNum
     * counts the frames inside it. A value of -1 disables limiting or marks the window as unset.
     */
    private long mFixedFPS = -1;
    private long mCurrentRefineTimeStamp = -1;
    private long mNextRefineTimeStamp = -1;
    private long mFrameNum = 0;
    private long mTimePerFrame = -1;

    /**
     * Wall-clock time of the first preview frame; together with mFrameCount it gives the
     * frame-rate estimate used by addEndingAnimation.
     */
    private long mBeginTimeStamp = -1;

    /**
     * mEndingAnimationTime and mEndingStayTime are in seconds; the step is the amount a weight
     * changes on each frame.
     */
    private float mEndingAnimationStep = 0;
    private float mEndingAnimationTime = 1;
    private float mEndingStayTime = 0.5f;

    /**
     * mQualityEvaTimeStamp is the time of the last quality analysis in milliseconds, or -1 before
     * the first; a threshold of 0 or less counts as met at once on the filtered path.
     */
    private long mQualityEvaTimeStamp = -1;
    private float mImageQualityThreshold = 0;
    private boolean mIsQualityMet = false;

    private String mResourcePath = "";

    /**
     * Adjusters passed to GpuFilterManager together with the names of filter A and filter B.
     */
    private FilterAdjuster.Adjuster mAdjusterA = null;
    private FilterAdjuster.Adjuster mAdjusterB = null;

    private final static String TAG = "CameraSurfaceRenderer";
    private final static float MAX_ZOOM_VALUE = 4.0f;
    private final static long HALF_SECOND = 500;
    /**
     * Current filter names and mix percent: a percent of 1 means A alone and 0 means B alone, as
     * dispatched in onDrawFrame.
     */
    private String mFilterA;
    private float mFilterAPercent;
    private String mFilterB;
    /**
     * Monitor used for the handoff between notifyPausing, which releases GL objects and then
     * notifies, and waitPausing, which blocks until that happens.
     */
    private Object mPauseLock = new Object();

    /**
     * 设置录制的帧尺寸
     *
     * @param width
     * @param height
     */
    public void setProfileSize(int width, int height) {
        // Every offscreen texture allocated in onSurfaceCreated, and the encoder config, use this
        // size, so it must be set before the surface is created for those objects to match it.
        mProfileWidth = width;
        mProfileHeight = height;
    }

    public void setLogo(boolean enable) {
        // Read in onSurfaceCreated to load the watermark texture and in notifyPausing to delete
        // it.
        mLogoEnable = enable;
    }

    public void notifyPausing() {
        // Must run on the GL thread with the context current, because every step deletes GL
        // objects. Each rect is set to null after release so a later pass cannot release it a
        // second time.
        synchronized (mPauseLock) {
            if (mLogoEnable) {
                GlUtil.deleteTexture2D(mLogoTextureId);
            }
            if (mScaleRect != null) {
                mScaleRect.release(true);
                mScaleRect = null;
            }
            GlUtil.deleteTexture2D(mScaledTextureId);
            GlUtil.deleteFrameBuffer(mScaledFrameBuffer);
            if (mEndingLogo != null) {
                GlUtil.deleteTexture2D(mLogoTextureId);
                mEndingLogo = null;
                mLogoTextureCreated = false;
            }
            if (mHGuassRect != null) {
                mHGuassRect.release(true);
                mHGuassRect = null;
            }
            GlUtil.deleteTexture2D(mHGuassTextureId);
            GlUtil.deleteFrameBuffer(mHGuassFrameBuffer);

            if (mVGuassRect != null) {
                mVGuassRect.release(true);
                mVGuassRect = null;
            }
            GlUtil.deleteTexture2D(mVGuassTextureId);
            GlUtil.deleteFrameBuffer(mVGuassFrameBuffer);

            if (mFlipRect != null) {
                mFlipRect.release(true);
                mFlipRect = null;
            }
            GlUtil.deleteTexture2D(mFlipTextureId);
            GlUtil.deleteFrameBuffer(mFlipFrameBuffer);

            if (mBlitRect != null) {
                mBlitRect.release(true);
                mBlitRect = null;
            }
            GlUtil.deleteTexture2D(mBlitTextureId);
            GlUtil.deleteFrameBuffer(mBlitFrameBuffer);

            GlUtil.deleteTexture2D(mEncoderTextureId);
            GlUtil.deleteFrameBuffer(mEncoderFrameBuffer);
            if (mEncoderST != null) {
                mEncoderST.release();
                mEncoderST = null;
            }
            if (mFilterRect != null) {
                mFilterRect.release(true);
                mFilterRect = null;
            }
            GlUtil.deleteTexture2D(mFiltedTextureId);
            GlUtil.deleteFrameBuffer(mFiltedFrameBuffer);
            // The camera texture is deleted directly here, and mCameraRect below is released with
            // false, unlike the other rects.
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
            // A negative incoming size makes onDrawFrame skip drawing until setCameraPreviewSize
            // supplies a new size.
            mIncomingHeight = -1;
            mIncomingWidth = -1;
            // The next filtered frame after the surface is recreated builds a new manager.
            if (mFilterManager != null) {
                mFilterManager.release(true);
                mFilterManager = null;
            }
            Log.i(TAG, "CameraGL released");
            if (mVdGLInitialized) {
                VdHelper.vdGLRelease();
                mVdGLInitialized = false;
            }
            // The first call forwards the silent flag to the encoder; the second only clears the
            // local stereo flag, which is read at the next recording start.
            ForcedAudioSilent(false);
            ForcedStereoChannel(false);
            mPauseLock.notify();
        }
    }

    public void waitPausing() {
        synchronized (mPauseLock) {
            try {
                // Blocks for at most one second. A notify sent before this wait begins is not
                // remembered, so in that case the call returns only on timeout. An interruption is
                // printed and the method returns.
                mPauseLock.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置组件参数
     *
     * @param glView
     * @param resPath
     * @param encoder
     */
    public CameraSurfaceRenderer(CameraGLView glView, String resPath,
                                 TextureMovieEncoder encoder) {
        // Defaults: a 480 by 480 profile, a bit rate of 1,000,000, the main profile, the MIC audio
        // source, and the normal portrait filter at full weight.
        super();
        mResourcePath = resPath;
        mGLView = glView;
        mVideoEncoder = encoder;
        mOutputFile = null;
        mAudioStream = null;
        mVideoStream = null;
        mLogoEnable = false;
        mIsPreview = false;
        mFilterOnPreviewOnly = false;
        mCameraTextureId = -1;
        mRecordingStatus = -1;
        mRecordingEnabled = false;
        mRecordingPaused = false;
        mFrameCount = 0;
        mIncomingSizeUpdated = false;
        mIncomingHeight = -1;
        mIncomingWidth = -1;
        mSurfaceSizeUpdated = false;
        mProfileWidth = 480;
        mProfileHeight = 480;
        mBitrate = 1000 * 1000;
        mProfile = "main";
        mAudioRecorderSource = "MIC";
        mFilterA = FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL);
        mFilterAPercent = 1;

        Matrix.setIdentityM(mDisplayMatrix, 0);
        // Turns on duplicate-frame dropping at 30 fps. The live constructor does not call this, so
        // live rendering encodes every frame unless setFixedFps is called.
        setFixedFps(30);

        mImageQualityThreshold = 0;
        mIsQualityMet = false;
    }

    public CameraSurfaceRenderer(CameraGLView glView, String resPath,
                                 TextureMovieEncoder encoder, boolean isLive) {
        super();
        mResourcePath = resPath;
        mGLView = glView;
        mVideoEncoder = encoder;
        mOutputFile = null;
        mAudioStream = null;
        mVideoStream = null;
        mLogoEnable = false;
        mIsPreview = false;
        mFilterOnPreviewOnly = false;
        mCameraTextureId = -1;
        mIsVideoLive = isLive;
        mRecordingStatus = -1;
        mRecordingEnabled = false;
        mRecordingPaused = false;
        mFrameCount = 0;
        mIncomingSizeUpdated = false;
        mIncomingHeight = -1;
        mIncomingWidth = -1;
        mSurfaceSizeUpdated = false;
        mProfileWidth = 480;
        mProfileHeight = 480;
        mBitrate = 1000 * 1000;
        mProfile = "main";
        mAudioRecorderSource = "MIC";
        mFilterA = FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL);
        mFilterAPercent = 1;

        Matrix.setIdentityM(mDisplayMatrix, 0);
        if (isLive) {
            mShouldResetEncoderOnContextUpdated = EncoderUtils
                    .shouldResetEncoderOnContextUpdated();
        }
    }

    public CameraSurfaceRenderer(CameraGLView glView, String resPath, boolean isUsingCrop, TextureMovieEncoder encoder) {
        // Takes all defaults from the first constructor, then chooses cropping instead of margins
        // for fitting the display.
        this(glView, resPath, encoder);
        mIsUsingCrop = isUsingCrop;
    }

    /**
     * 触发预览画面渲染
     */
    public void setCameraState(boolean isPreview) {
        // Enables the preview branch of onDrawFrame. Until then, camera frames are latched but
        // nothing is drawn or encoded.
        mIsPreview = true;
    }

    /**
     * 切换录制状态
     */
    public void changeRecordingState(boolean isRecording) {
        Log.d(TAG, "changeRecordingState: was " + mRecordingEnabled + " now "
                + isRecording);

        // Acts only when the state changes. Starting resets the quality, blur and
        // ending-notification state, and the encoder itself starts in onDrawFrame, where the GL
        // thread's EGL context is current. Stopping calls the encoder at once and sets the status
        // back to off.
        if (mRecordingEnabled != isRecording) {
            mRecordingEnabled = isRecording;
            if (!mRecordingEnabled) {
                // 停止编码
                mVideoEncoder.stopRecording();
                mRecordingStatus = RECORDING_OFF;
            } else {
                mQualityEvaTimeStamp = -1;
                mIsQualityMet = false;
                mGotGaussImage = false;
                mNotifyEndingAnimation = true;
                mAnimationFinishedTime = -1;
            }
        }
    }


    /**
     * Forwards the pause flag to the encoder; onDrawFrame also calls this with true once the
     * ending animation and its stay time are over.
     */
    public void pauseRecording(boolean paused) {
        mRecordingPaused = paused;
        if (mRecordingPaused) {
            mVideoEncoder.pauseRecording();
        } else {
            mVideoEncoder.resumeRecording();
        }
    }

    /**
     * 设置切换滤镜
     *
     * @param newFilterA
     * @param newFilterB
     * @param filterPer
     */
    public void changeFilterMode(CameraFilter newFilterA, CameraFilter newFilterB, float filterPer) {

        mFilterA = FilterUtil.getFilterName(newFilterA);
        mFilterB = FilterUtil.getFilterName(newFilterB);
        mFilterAPercent = filterPer;
    }


    public void changeFilterMode(CameraFilter newFilterA) {
        // Leaves filter B, the percent and the adjusters unchanged, so an earlier mix still
        // applies unless the percent is 1.
        mFilterA = FilterUtil.getFilterName(newFilterA);
    }

    public void changeFilterMode(CameraFilter newFilterA, FilterAdjuster.Adjuster adjuster) {
        mFilterA = FilterUtil.getFilterName(newFilterA);
        mAdjusterA = adjuster;
    }

    public void changeFilterMode(CameraFilter newFilterA, CameraFilter newFilterB, float filterPer, FilterAdjuster.Adjuster adjusterA, FilterAdjuster.Adjuster adjusterB) {

        mFilterA = FilterUtil.getFilterName(newFilterA);
        mFilterB = FilterUtil.getFilterName(newFilterB);
        mFilterAPercent = filterPer;
        mAdjusterA = adjusterA;
        mAdjusterB = adjusterB;
    }

    // 设置要写入的视频文件
    public void setRecordOutputFile(File file) {
        // File output and stream output are exclusive: onDrawFrame uses the file when it is
        // non-null and the two streams otherwise.
        mOutputFile = file;
        mAudioStream = null;
        mVideoStream = null;
    }

    // 设置要写入的视频文件
    public void setRecordOutputFile(FileOutputStream videoOut, FileOutputStream audioOut) {
        mOutputFile = null;
        mVideoStream = videoOut;
        mAudioStream = audioOut;
    }

    /**
     * 设置预览摄像头的大小，大部分由摄像头报给我们的宽高
     */
    public void setCameraPreviewSize(int width, int height) {
        Log.d(TAG, "setCameraPreviewSize: " + width + "x" + height);
        mIncomingWidth = width;
        mIncomingHeight = height;
        mIncomingSizeUpdated = true;
    }

    /**
     * 设置当前设备方向对应的内部角度，这边会影响摄像头的预览输出的显现方式
     *
     * @param rotation
     */
    public void setDisplayRotation(int rotation) {
        this.mDisplayRotation = rotation;
        // Builds a rotation about the texture centre: shift the centre to the origin, rotate
        // around z by the given degrees, then shift back. For 90 degrees, the point (1, 0.5) maps
        // to (0.5, 1). Display fitting also swaps the output aspect ratio for 90 and 270.
        Matrix.setIdentityM(mDisplayMatrix, 0);
        Matrix.translateM(mDisplayMatrix, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(mDisplayMatrix, 0, rotation, 0f, 0f, 1f);
        Matrix.translateM(mDisplayMatrix, 0, -0.5f, -0.5f, 0f);
    }

    public void setMuxerOrientationHint(int rotation) {
        // Stored locally and forwarded at once when an encoder is present.
        this.mMuxerOrientation = rotation;
        if (null != mVideoEncoder) {
            mVideoEncoder.setMuxerOrientationHint(rotation);
        }
    }

    public long getRecordPts() {
        // Returns -1 when no encoder is set.
        long pts = -1;
        if (null != mVideoEncoder) {
            pts = mVideoEncoder.getRecordPts();
        } else {
            Log.e(TAG, "null videoencoder when get record pts");
        }
        return pts;
    }

    public void clearRecordVideoPts() {
        if (null != mVideoEncoder) {
            mVideoEncoder.clearRecordVideoPts();
        } else {
            Log.e(TAG, "null videoencoder when clear record pts");
        }

    }

    public void setBitrate(int bitrate) {
        // Bit rate and profile are read only when onDrawFrame builds the encoder config, so a
        // change applies to the next recording.
        mBitrate = bitrate;
    }

    public void setProfile(String profile) {
        mProfile = profile;
    }

    public void setFilterOnPreviewOnly(boolean isFilterOnPreviewOnly) {
        // When true, the encoder receives the scaled, unfiltered image and only the screen shows
        // the filtered one.
        mFilterOnPreviewOnly = isFilterOnPreviewOnly;
    }

    /**
     * 设置美白滤镜
     *
     * @param LUTCubeTexturePath LUT file path
     */
    public void setWhitenLut(String LUTCubeTexturePath) {
        // Passed to the filter manager on every filtered frame.
        mWhitenLutPath = LUTCubeTexturePath;
    }

    /**
     * 设置美颜等级
     *
     * @param level 美颜等级[0-100]，0表示关闭，100最强
     */
    public void setBeautyFilterLevel(int level) {
        // Clamps the level to [0, 100], so 150 becomes 100 and -5 becomes 0. It then switches to
        // smart mode and clears the manual live levels. A level of 0, together with the normal
        // filter at full weight, lets onDrawFrame bypass the filter manager.
        mBeautyFilterLevel = Math.min(100, Math.max(0, level));
        mSmartBeautyMode = true;
        mLiveMopiLevel = 0;
        mLiveLightenLevel = 0;
        mLiveContrastLevel = 0;
    }


    public void setFlipFlag(boolean flipOn) {
        // onDrawFrame reads this once per frame through isFlipOn; mirroring is an extra pass into
        // the flip framebuffer.
        mFlipMode = flipOn;
        Log.e(TAG, "setFlipFlag, mFlipMode: " + mFlipMode);
    }


    public boolean isFlipOn() {
        return mFlipMode;
    }


    public void setLiveMopiLevel(int mopiLevel) {
        // Clamps the level like the smart setter, leaves smart mode, and forces the beauty level
        // to 1 so the filter path cannot be bypassed.
        mLiveMopiLevel = Math.min(100, Math.max(0, mopiLevel));
        mSmartBeautyMode = false;
        mBeautyFilterLevel = 1;
    }


    public void setLiveLightenLevel(int lightenLevel) {
        // Same clamping and mode switch as setLiveMopiLevel.
        mLiveLightenLevel = Math.min(100, Math.max(0, lightenLevel));
        mSmartBeautyMode = false;
        mBeautyFilterLevel = 1;
    }


    public void setLiveContrastLevel(int contrastLevel) {
        // Same clamping and mode switch as setLiveMopiLevel.
        mLiveContrastLevel = Math.min(100, Math.max(0, contrastLevel));
        mSmartBeautyMode = false;
        mBeautyFilterLevel = 1;
    }


    public void setSlimmingFaceLevel(int level) {
        // Not clamped. The level is applied only in live mode, where any non-zero value also
        // prevents the filter bypass.
        mSlimmingLevel = level;
    }

    public void setSlimmingFaceDirection(int dir) {
        mSlimmingDirection = dir;
    }

    /**
     * 设置虚拟试戴和滤镜接口
     *
     * @param resPathString
     */
    public void setVirtualDresserFilter(String resPathString) {
        // Ignored unless virtual dresser mode is already on, so setVdMode has to be called first.
        if (mIsVdMode) {
            mVdResPathString = resPathString;
        }
    }

    public void setVdMode(boolean vdMode) {
        mIsVdMode = vdMode;
    }

    public void setVdModelCreated() {
        // Set from another thread once the model is ready; onDrawFrame checks it under the same
        // monitor before it initialises the virtual dresser GL state.
        synchronized (this) {
            mVdModelCreated = true;
        }
    }

    private boolean isVdModelCreated() {
        synchronized (this) {
            return mVdModelCreated;
        }
    }

    @Override
    // 在GLThread中执行
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");

        // Reports the GPU renderer string before any GL object is created.
        VersionUtils.setGPUModel(gl.glGetString(GL10.GL_RENDERER));


        // A live recording stopped by hangUpRecording is restarted. Recording is re-enabled, and
        // because changeRecordingState left the status at off, the next frame starts a new encoder
        // session on this context. Otherwise the encoder's own state decides between resuming on
        // the new context and staying off.
        if (mIsVideoLive && isRecordingHangUp()) {
            mRecordingEnabled = true;
            setHangUpRecording(false);
        } else {
            mRecordingEnabled = mVideoEncoder.isRecording();
            if (mRecordingEnabled) {
                mRecordingStatus = RECORDING_RESUMED;
            } else {
                mRecordingStatus = RECORDING_OFF;
            }
        }

        // Each offscreen target is a texture plus a framebuffer at the profile size; notifyPausing
        // frees them all.
        mScaleRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_FILT));
        mScaledTextureId = GlUtil.genTexture2D(mProfileWidth,
                mProfileHeight);
        mScaledFrameBuffer = GlUtil.genFrameBuffer(mScaledTextureId);

        mVGuassRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_V_GUASS));
        mVGuassTextureId = GlUtil.genTexture2D(mProfileWidth,
                mProfileHeight);
        mVGuassFrameBuffer = GlUtil.genFrameBuffer(mVGuassTextureId);


        mHGuassRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_H_GUASS));
        mHGuassTextureId = GlUtil.genTexture2D(mProfileWidth,
                mProfileHeight);
        mHGuassFrameBuffer = GlUtil.genFrameBuffer(mHGuassTextureId);

        mFlipRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_LEFTRIGHT_FLIP));
        mFlipTextureId = GlUtil.genTexture2D(mProfileWidth,
                mProfileHeight);
        mFlipFrameBuffer = GlUtil.genFrameBuffer(mFlipTextureId);

        mBlitRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_OVERLAY_WITH_ANIMATION));
        mBlitTextureId = GlUtil.genTexture2D(mProfileWidth,
                mProfileHeight);
        mBlitFrameBuffer = GlUtil.genFrameBuffer(mBlitTextureId);


        // The encoder texture receives the final image of each frame; it is wrapped in a
        // SurfaceTexture that is handed to the encoder with every frame.
        mEncoderTextureId = GlUtil.genTexture2D(mProfileWidth,
                mProfileHeight);
        mEncoderFrameBuffer = GlUtil.genFrameBuffer(mEncoderTextureId);
        mEncoderST = new SurfaceTexture(mEncoderTextureId);

        mFilterRect = new FullFrameRect(new Texture2dProgram(
                Texture2dProgram.ProgramType.TEXTURE_2D));

        mDisplayRect = new FullFrameRect(new Texture2dProgram(
                Texture2dProgram.ProgramType.TEXTURE_2D));

        mFiltedTextureId = GlUtil.genTexture2D(mProfileWidth,
                mProfileHeight);
        mFiltedFrameBuffer = GlUtil.genFrameBuffer(mFiltedTextureId);

        mCameraRect = new FullFrameRect(new Texture2dProgram(
                Texture2dProgram.ProgramType.TEXTURE_EXT));
        // The camera output goes to an external texture created by the TEXTURE_EXT rect. The
        // SurfaceTexture built on that texture is handed to the view's listener.
        mCameraTextureId = mCameraRect.createTextureObject();
        if (mLogoEnable) {
            // 生成水印纹理
            mLogoTextureId = GlUtil.genTexture2D("/sdcard/logo.png");
        }

        mCameraST = new SurfaceTexture(mCameraTextureId);
        mGLView.onGLSurfaceCreatedListener(mCameraST);
        // Zoom goes back to 1 whenever the surface is created or resized.
        mZoomInOut = 1.0f;
    }

    // 在GLThread中执行
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        Log.d(TAG, "onSurfaceChanged " + width + "x" + height);
        // Margins and crop need the display rect and both sizes, so they are recomputed on the
        // next drawn frame rather than here.
        mSurfaceSizeUpdated = true;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mZoomInOut = 1.0f;
    }

    @Override
    public void onDrawFrame(GL10 unused) {

        // Values that other threads may change are read once, so the whole frame uses one
        // consistent setting.
        boolean isFliped = isFlipOn();
        boolean addEndingAnimation = mAddEndingAnimation;
        String vdResPath = mVdResPathString;

        // The virtual dresser GL state is created lazily on the GL thread, and only after the
        // model is reported ready.
        if (mIsVdMode && !mVdGLInitialized && isVdModelCreated()) {
            VdHelper.vdGLInitiaize();
            mVdGLInitialized = true;
        }

        long timestamp = 0;
        try {
            if (mCameraST != null) {
                // Latches the newest camera image even when preview is off; an exception here
                // skips the whole frame. The timestamp is in nanoseconds and drives both frame
                // limiting and the encoder.
                mCameraST.updateTexImage();

                timestamp = mCameraST.getTimestamp();
            }
        } catch (Exception e) {
            Log.e(TAG, "mCameraST updateTexImage exception");
            return;
        }

        // 摄像头预览中
        if (mIsPreview) {
            if (mBeginTimeStamp == -1) {
                mBeginTimeStamp = System.currentTimeMillis();
            }

            boolean duplicateFrame = false;
            // Marks frames above the fixed rate as duplicates, using windows of mTimePerFrame. At
            // 30 fps a window is 33,333,333 ns. The first frame opens a window at its own time t
            // and counts as 1. A frame at t+16 ms counts as 2 and is a duplicate. A frame at t+40
            // ms is past the window, so the window moves one step to t+33.3 ms and the count
            // restarts at 1. The window moves only one step per frame, so after a long gap several
            // frames in a row pass as new.
            if (mTimePerFrame > 0) {
                if (mCurrentRefineTimeStamp == -1) {
                    mCurrentRefineTimeStamp = timestamp;
                    mNextRefineTimeStamp = mCurrentRefineTimeStamp + mTimePerFrame;
                    mFrameNum = 0;
                }

                if (timestamp > mNextRefineTimeStamp) {
                    mCurrentRefineTimeStamp += mTimePerFrame;
                    mNextRefineTimeStamp = mCurrentRefineTimeStamp + mTimePerFrame;
                    mFrameNum = 1;
                } else {
                    mFrameNum++;
                }

                if (mFrameNum > 1) {
                    duplicateFrame = true;
                } else {
                    duplicateFrame = false;
                }
            } else {
                duplicateFrame = false;
            }
            // Only non-duplicate frames are counted; the count feeds the frame-rate estimate in
            // addEndingAnimation.
            if (!duplicateFrame) {
                mFrameCount++;
            }

            // The ending logo bitmap is supplied from outside the GL thread, so its texture is
            // created here on the GL thread and replaces any watermark texture.
            if (mEndingLogo != null && !mLogoTextureCreated) {
                if (mLogoEnable) {
                    GlUtil.deleteTexture2D(mLogoTextureId);
                }
                mLogoTextureId = GlUtil.genTexture2D(mEndingLogo);
                mLogoTextureCreated = true;
            }
            if (mRecordingEnabled) {
                // Starting the encoder here passes it the current EGL context, so the encoder
                // shares this thread's context.
                switch (mRecordingStatus) {
                    case RECORDING_OFF:// 当前状态没有录制
                        Log.d(TAG, "START recording");
                        // 初始化编码器 mOutputFile保存文件,对于路径判断来源
                        if (mOutputFile != null) {
                            // The stereo, zero-input and audio source settings are forwarded only
                            // when recording to a file.
                            mVideoEncoder.ForcedStereoChannel(mUseStereoChannel);
                            mVideoEncoder.ForceRemoveZeroInput(mRemoveZeroInput);
                            mVideoEncoder.setAudioRecorderSource(mAudioRecorderSource);
                            // 开始录制
                            mVideoEncoder
                                    .startRecording(new TextureMovieEncoder.EncoderConfig(
                                            mOutputFile, mProfileWidth,
                                            mProfileHeight, mBitrate, mProfile, EglObject
                                            .eglGetCurrentContext()));
                        } else {
                            mVideoEncoder
                                    .startRecording(new TextureMovieEncoder.EncoderConfig(
                                            mVideoStream, mAudioStream, mProfileWidth,
                                            mProfileHeight, mBitrate, mProfile, EglObject
                                            .eglGetCurrentContext()));
                        }
                        mRecordingStatus = RECORDING_ON;
                        break;
                    // After a context change, the running encoder only needs the new shared
                    // context.
                    case RECORDING_RESUMED:
                        Log.d(TAG, "RESUME recording");
                        mVideoEncoder.updateSharedContext(EglObject.eglGetCurrentContext());
                        mRecordingStatus = RECORDING_ON;
                        break;
                    case RECORDING_ON:
                        break;
                    // Any other status, including the initial -1, throws.
                    default:
                        throw new RuntimeException("unknown status "
                                + mRecordingStatus);
                }
            } else {
                // The encoder was already stopped in changeRecordingState, so this branch only
                // logs.
                switch (mRecordingStatus) {
                    case RECORDING_ON:
                    case RECORDING_RESUMED:
                        // stop recording
                        Log.d(TAG, "STOP recording");
                        break;
                    case RECORDING_OFF:
                        break;
                    default:
                        throw new RuntimeException("unknown status "
                                + mRecordingStatus);
                }
            }

            if (mIncomingWidth <= 0 || mIncomingHeight <= 0) {
                // Texture size isn't set yet; skip drawing until it is.
                Log.i(TAG,
                        "Drawing before incoming texture size set; skipping");
                return;
            }

            // 更新size
            if (mIncomingSizeUpdated) {
                mCameraRect.getProgram().setTexSize(mIncomingWidth,
                        mIncomingHeight);
                mIncomingSizeUpdated = false;
            }

            //只有当输出尺寸更新的时候，执行
            if (mSurfaceSizeUpdated) {
                // Live and crop modes fill the surface by cropping; all other modes fit the whole
                // image with margins.
                if (mIsVideoLive || mIsUsingCrop) {
                    setDisplayCrop();
                } else {
                    setDisplayMargin();
                }
                mSurfaceSizeUpdated = false;
            }

            // The camera transform is refreshed on every frame and then cropped to the profile
            // aspect ratio.
            mCameraST.getTransformMatrix(mCameraSTMatrix);
            setInputCrop(mCameraSTMatrix);

            int textureToShow = 0;
            // Bypass path: the normal filter at full weight, no beauty, and in live mode no
            // slimming. The camera image is drawn straight into the filtered framebuffer, and the
            // filter manager is neither created nor used.
            if (mFilterAPercent == 1
                    && mFilterA.equals(FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL))
                    && mBeautyFilterLevel == 0 && (!mIsVideoLive || (mIsVideoLive && mSlimmingLevel == 0))) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFiltedFrameBuffer);
                // Zoom applies only in live mode and above 1. A scale matrix is passed along with
                // the camera transform; for example, zoom 2 scales x and y by 2.
                if (needZoom()) {
                    Matrix.setIdentityM(mZoomInOutMatrix, 0);
                    Matrix.scaleM(mZoomInOutMatrix, 0, mZoomInOut, mZoomInOut, 1f);
                    mCameraRect.drawFrame(mZoomInOutMatrix, mCameraTextureId,
                            mCameraSTMatrix, mProfileWidth, mProfileHeight);
                } else {
                    mCameraRect.drawFrame(mCameraTextureId,
                            mCameraSTMatrix, mProfileWidth, mProfileHeight);
                }
                // Mirroring reads the filtered texture and writes a separate texture, so both stay
                // valid for later passes.
                if (isFliped) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFlipFrameBuffer);
                    mFlipRect.drawFrame(mFiltedTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                }


                if (!isFliped) {
                    textureToShow = mFiltedTextureId;
                } else {
                    textureToShow = mFlipTextureId;
                }

            } else if (!addEndingAnimation) {
                // 先缩放，把摄像头的画面绘制到FBO中
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mScaledFrameBuffer);

                if (needZoom()) {
                    Matrix.setIdentityM(mZoomInOutMatrix, 0);
                    Matrix.scaleM(mZoomInOutMatrix, 0, mZoomInOut, mZoomInOut, 1f);
                    mCameraRect.drawFrame(mZoomInOutMatrix, mCameraTextureId,
                            mCameraSTMatrix, mProfileWidth, mProfileHeight);
                } else {
                    mCameraRect.drawFrame(mCameraTextureId,
                            mCameraSTMatrix, mProfileWidth, mProfileHeight);
                }

                // 将缩放的纹理作为下一步滤镜的输入，滤镜的运算（取决于配置）
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFiltedFrameBuffer);

                // The manager is created on the first filtered frame after surface creation and
                // reads mScaledTextureId at the profile size. The flag bits combine, so live plus
                // virtual dresser gives 3.
                if (mFilterManager == null) {
                    // 标志位：1 直播，2 虚拟试戴
                    int flag = 0;
                    if (mIsVideoLive) {
                        flag |= 1;
                    }

                    if (mIsVdMode) {
                        flag |= 2;
                    }
                    mFilterManager = new GpuFilterManager(mResourcePath,
                            mProfileWidth, mProfileHeight, mScaledTextureId, flag);
                }

                // While recording with a positive threshold that is not yet met, quality is
                // analysed on the first such frame and then on any frame more than 1000 ms after
                // the last analysis. On every other frame the evaluator is switched off.
                boolean startAnalyze = false;
                if (mRecordingEnabled && mImageQualityThreshold > 0 && !mIsQualityMet && mQualityEvaTimeStamp < 0) {
                    mQualityEvaTimeStamp = System.currentTimeMillis();
                    startAnalyze = true;
                    mFilterManager.setQualityEvaluator(startAnalyze);
                } else if (mRecordingEnabled && mImageQualityThreshold > 0 && !mIsQualityMet && System.currentTimeMillis() - mQualityEvaTimeStamp > 1000) {
                    mQualityEvaTimeStamp = System.currentTimeMillis();
                    startAnalyze = true;
                    mFilterManager.setQualityEvaluator(startAnalyze);
                } else {
                    mFilterManager.setQualityEvaluator(startAnalyze);
                }
                mFilterManager.setWhitenLut(mWhitenLutPath);
                // Live mode always renders filter A alone at weight 1 with the beauty level. In
                // smart mode, lighten and contrast follow the beauty level; for example, 50 gives
                // 40 and 20.
                if (mIsVideoLive) {
                    int beautyLevel = 0;
                    int lightenLevel = 0;
                    int contrastLevel = 0;
                    if (mSmartBeautyMode) {
                        beautyLevel = mBeautyFilterLevel;
                        lightenLevel = (int) (mBeautyFilterLevel * 0.8);
                        contrastLevel = (int) (mBeautyFilterLevel * 0.4);
                    } else {
                        beautyLevel = mLiveMopiLevel;
                        lightenLevel = mLiveLightenLevel;
                        contrastLevel = mLiveContrastLevel;
                    }
                    mFilterManager.setLightenLevel(lightenLevel);
                    mFilterManager.setContrastLevel(contrastLevel);
                    mFilterManager.setSlimmingFaceDirection(mSlimmingDirection);
                    mFilterManager.setSlimmingFaceLevel(mSlimmingLevel);
                    mFilterManager.setFilterAdjuster(mAdjusterA, null);
                    mFilterManager.getFrame(mFilterA, "",
                            1, mFiltedFrameBuffer, beautyLevel, vdResPath);
                } else {
                    // Outside live mode the percent chooses the inputs. At 0, B is rendered alone
                    // at weight 1 with adjuster B. At 1, A is rendered alone. At 0.3, A is mixed
                    // with B at 0.3 using both adjusters. The manual mopi and lighten levels are
                    // passed, and they are 0 while smart mode is on.
                    mFilterManager.setFilterAdjuster(mFilterAPercent == 0 ? mAdjusterB : mAdjusterA, mFilterAPercent != 0 && mFilterAPercent != 1 ? mAdjusterB : null);
                    mFilterManager.getFrame(mFilterAPercent == 0 ? mFilterB : mFilterA, mFilterAPercent != 0 && mFilterAPercent != 1 ? mFilterB : "",
                            mFilterAPercent == 0 ? 1 : mFilterAPercent, mFiltedFrameBuffer, mLiveMopiLevel, mLiveLightenLevel, vdResPath);
                }

                // The variance is read after getFrame on the same frame that enabled the
                // evaluator; once it is above the threshold, no further analysis is scheduled.
                if (startAnalyze) {
                    float quality = mFilterManager.getFloat("image_quality_variance");
                    Log.d(TAG, " quality: " + quality + " mImageQualityThreshold: " + mImageQualityThreshold);
                    if (quality > mImageQualityThreshold) {
                        mIsQualityMet = true;
                    }

                }
                // Both quality checks run only on the filter-manager path.
                if (mImageQualityThreshold <= 0 && !mIsQualityMet) {
                    Log.d(TAG, " mImageQualityThreshold is zero ");
                    mIsQualityMet = true;
                }

                // A detect_result of 2 is reported to the view as a detected face, and any other
                // value as no face.
                if (mIsVdMode) {
                    boolean faceDetected = false;

                    int result = mFilterManager.getInt("detect_result");
                    if (result == 2) {
                        faceDetected = true;
                    }
                    mGLView.onVdFaceDetectedResult(faceDetected);
                }

                if (isFliped) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFlipFrameBuffer);
                    mFlipRect.drawFrame(mFiltedTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                }

                // With preview-only filtering, the encoder gets the unfiltered scaled image, and
                // the filtered one is drawn to the screen further below.
                if (mFilterOnPreviewOnly) {
                    textureToShow = mScaledTextureId;
                } else {
                    if (!isFliped) {
                        textureToShow = mFiltedTextureId;
                    } else {
                        textureToShow = mFlipTextureId;
                    }
                }
            }

            // During the animation the filter-manager pass above is skipped. With filters active,
            // mFiltedTextureId therefore keeps the last frame that pass wrote, while the bypass
            // path still refreshes it.
            if (addEndingAnimation) {
                // Three rounds of horizontal-then-vertical blur ping-pong between the two
                // framebuffers, once per animation. The result stays in mVGuassTextureId as a
                // frozen background.
                if (!mGotGaussImage) {

                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mHGuassFrameBuffer);
                    mHGuassRect.drawFrame(mFiltedTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mVGuassFrameBuffer);
                    mVGuassRect.drawFrame(mHGuassTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);

                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mHGuassFrameBuffer);
                    mHGuassRect.drawFrame(mVGuassTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mVGuassFrameBuffer);
                    mVGuassRect.drawFrame(mHGuassTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);

                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mHGuassFrameBuffer);
                    mHGuassRect.drawFrame(mVGuassTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mVGuassFrameBuffer);
                    mVGuassRect.drawFrame(mHGuassTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                    mGotGaussImage = true;
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mEncoderFrameBuffer);
                // Logo coordinates are flipped vertically by a 180-degree turn about x, then
                // scaled and shifted with the parameters derived in addEndingAnimation.
                Matrix.setIdentityM(mLogoSTMatrix, 0);
                Matrix.rotateM(mLogoSTMatrix, 0, 180, 1, 0, 0);
                Matrix.scaleM(mLogoSTMatrix, 0, mHScaleParam, mVScaleParam, 0);
                Matrix.translateM(mLogoSTMatrix, 0, -mHOffset, -mVOffset, 0);
                // Draws the blurred background, the logo and the filtered texture into the encoder
                // framebuffer with the two weights.
                mBlitRect.drawFrame(mVGuassTextureId, mLogoTextureId, GlUtil.IDENTITY_MATRIX, mLogoSTMatrix
                        , mProfileWidth, mProfileHeight, mBackgoundWeight, mLogoWeight, mFiltedTextureId);

                // The background weight rises first, and the logo weight falls only once the
                // background weight has reached 1. At a step of 0.0667 each phase takes about 15
                // frames, so at 30 fps the two together fill a 1 second animation time.
                if (mBackgoundWeight <= 1) {
                    mBackgoundWeight += mEndingAnimationStep;
                }
                if (mBackgoundWeight >= 1 && mLogoWeight > 0) {
                    mLogoWeight -= mEndingAnimationStep;
                }
                // The finish time is recorded once, on the first frame at which the logo weight is
                // at or below zero.
                if (mLogoWeight <= 0 && mAnimationFinishedTime <= 0) {
                    mAnimationFinishedTime = System.currentTimeMillis();
                }
                // glFinish blocks until rendering is complete before the encoder is handed the
                // texture. Every animation frame is encoded, duplicates included.
                GLES20.glFinish();
                mVideoEncoder.setTextureId(mEncoderTextureId);
                mVideoEncoder.frameAvailable(mEncoderST, timestamp);

                // Once the stay time has passed (0.5 s by default), recording is paused and the
                // listener is told once; clearing mNotifyEndingAnimation stops repeats.
                if (addEndingAnimation && mNotifyEndingAnimation && mAnimationFinishedTime > 0 && (System.currentTimeMillis() - mAnimationFinishedTime) > (mEndingStayTime * 1000)) {
                    pauseRecording(true);
                    if (mRecordStatusListener != null) {
                        mRecordStatusListener.onFinishEndingAnimation(0);
                    }
                    mNotifyEndingAnimation = false;
                }

            } else {
                // Outside the animation the weights are reset, so a later animation starts from
                // zero background weight and full logo weight.
                mBackgoundWeight = 0;
                mLogoWeight = 1;
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mEncoderFrameBuffer);
                // Copies the chosen texture into the encoder framebuffer; the capture below reads
                // from this framebuffer while it is still bound.
                mFilterRect.drawFrame(textureToShow, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                GLES20.glFinish();

                doFrameCaptureIfNeeded(mProfileWidth, mProfileHeight);

                // Duplicate frames are still drawn to the screen but are not sent to the encoder.
                if (!duplicateFrame) {
                    //  修改编码器的TextureID
                    mVideoEncoder.setTextureId(mEncoderTextureId);
                    mVideoEncoder.frameAvailable(mEncoderST, timestamp);
                }
            }
            // Switches back to the window surface and draws with the rotation matrix and the
            // margins set earlier; with preview-only filtering the screen shows the filtered,
            // unflipped texture.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            if (mFilterOnPreviewOnly) {
                mDisplayRect.drawFrame(mFiltedTextureId, mDisplayMatrix, mSurfaceWidth, mSurfaceHeight);
            } else {
                mDisplayRect.drawFrame(mEncoderTextureId, mDisplayMatrix, mSurfaceWidth, mSurfaceHeight);
            }
            GlUtil.checkGlError("draw finished");
        }
    }

    /**
     * 请求在下一帧捕捉画面
     */
    public void captureCurrentFrame() {
        // The next drawn preview frame is read back on the GL thread and delivered through the
        // view's callback; the flag clears after one capture.
        mCaptureCurrentFrame = true;
    }

    /**
     * Texture and framebuffer ids for the offscreen passes; they are created in onSurfaceCreated
     * and deleted in notifyPausing.
     */
    private int mScaledTextureId;
    private int mScaledFrameBuffer;

    private int mFlipTextureId;
    private int mFlipFrameBuffer;

    private int mVGuassTextureId;
    private int mVGuassFrameBuffer;
    private int mHGuassTextureId;
    private int mHGuassFrameBuffer;

    private int mBlitTextureId;
    private int mBlitFrameBuffer;

    private int mEncoderTextureId;
    private int mEncoderFrameBuffer;
    private SurfaceTexture mEncoderST;

    /**
     * Reads the bound framebuffer as RGBA and flips the rows, because GL's origin is the
     * bottom-left. Each pixel is packed into an ARGB int and the image is written as a JPEG at
     * quality 90. The bytes r=0x10, g=0x20, b=0x30, a=0xFF become 0xFF102030, and for height 480
     * output row 0 comes from GL row 479. IO errors are printed and swallowed.
     */
    private void exportFrame(int width, int height, String filePath) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                buffer);
        ((Buffer) buffer).rewind();

        int pixelColors[];
        byte a, r, g, b;
        pixelColors = new int[width * height];

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int offset = (height - 1 - i) * width * 4 + j * 4;
                r = buffer.get(offset);
                g = buffer.get(offset + 1);
                b = buffer.get(offset + 2);
                a = buffer.get(offset + 3);
                pixelColors[i * width + j] = ((a & 0xFF) << 24) + ((r & 0xFF) << 16)
                        + ((g & 0xFF) << 8) + ((b & 0xFF));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixelColors, width, height,
                Bitmap.Config.ARGB_8888);
        File file = new File(filePath);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Uses the same readback and row flip as exportFrame, but hands the bitmap to the view instead
     * of writing a file. It reads whatever framebuffer is bound, which onDrawFrame arranges to be
     * the encoder one, after glFinish.
     */
    private void doFrameCaptureIfNeeded(int width, int height) {
        if (mCaptureCurrentFrame) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    buffer);
            ((Buffer) buffer).rewind();

            int pixelColors[];
            byte a, r, g, b;
            pixelColors = new int[width * height];

            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    int offset = (height - 1 - i) * width * 4 + j * 4;
                    r = buffer.get(offset);
                    g = buffer.get(offset + 1);
                    b = buffer.get(offset + 2);
                    a = buffer.get(offset + 3);
                    pixelColors[i * width + j] = ((a & 0xFF) << 24) + ((r & 0xFF) << 16)
                            + ((g & 0xFF) << 8) + ((b & 0xFF));
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixelColors, width, height,
                    Bitmap.Config.ARGB_8888);
            mGLView.onFrameCaptureFinished(bitmap);
            mCaptureCurrentFrame = false;
        }
    }

    /**
     * Crops the camera image to the profile aspect ratio by scaling texture coordinates about the
     * centre along one axis. For a 1280x720 camera and a 480x480 profile, 1.78 is greater than 1,
     * so s is scaled by 0.5625 around 0.5 and only the middle 56% of the width is sampled. Equal
     * ratios leave the matrix unchanged.
     */
    private void setInputCrop(float[] stMatrix) {
        float cameraRatio = (float) mIncomingWidth / mIncomingHeight;
        float profileRatio = (float) mProfileWidth / mProfileHeight;
        if (cameraRatio == profileRatio) {
            return;
        } else if (cameraRatio < profileRatio) {
            Matrix.translateM(stMatrix, 0, 0, 0.5f, 0f);
            Matrix.scaleM(stMatrix, 0, 1, (cameraRatio / profileRatio), 1);
            Matrix.translateM(stMatrix, 0, 0, -0.5f, 0f);
        } else {
            Matrix.translateM(stMatrix, 0, 0.5f, 0f, 0f);
            Matrix.scaleM(stMatrix, 0, (profileRatio / cameraRatio), 1, 1);
            Matrix.translateM(stMatrix, 0, -0.5f, 0f, 0f);
        }
    }

    /**
     * Fits the output inside the surface. For a 480x480 profile on a 1080x1920 surface, 1 is
     * greater than 0.5625, so finalRatio is about 1.78 and a margin of (1 - 0.5625) / 2 = 0.21875
     * goes to the first two setMargin arguments. An output narrower than the surface puts the
     * margin in the last two arguments instead.
     */
    private void setDisplayMargin() {
        float finalRatio = 1.0f;
        Log.i(TAG, String.format("setDisplayMargin %d x %d %d x %d, rotate %d", mProfileWidth, mProfileHeight, mSurfaceWidth,
                mSurfaceHeight, mDisplayRotation));
        float outputRatio = (float) mProfileWidth / mProfileHeight;
        if (mDisplayRotation == 90 || mDisplayRotation == 270) {
            outputRatio = 1.0f / outputRatio;
        }
        float surfaceRatio = (float) mSurfaceWidth / mSurfaceHeight;

        finalRatio = outputRatio / surfaceRatio;
        if (outputRatio < surfaceRatio) {
            float margin = (1f - finalRatio) / 2f;
            mDisplayRect.setMargin(0, 0, margin, margin);
        } else {
            float margin = (1f - (1f / finalRatio)) / 2f;
            mDisplayRect.setMargin(margin, margin, 0, 0);
        }
    }

    /**
     * Crops instead of fitting. For the same 1 versus 0.5625 case, the third setMargin argument is
     * -(1.78 - 1), about -0.78. A surface wider than the output gives a negative first argument,
     * and equal ratios clear all margins.
     */
    private void setDisplayCrop() {
        float outputRatio = (float) mProfileWidth / mProfileHeight;
        if (mDisplayRotation == 90 || mDisplayRotation == 270) {
            outputRatio = 1.0f / outputRatio;
        }
        float surfaceRatio = (float) mSurfaceWidth / mSurfaceHeight;

        if (outputRatio < surfaceRatio) {
            float margin = surfaceRatio / outputRatio - 1f;
            mDisplayRect.setMargin(-margin, 0, 0, 0);
        } else if (outputRatio > surfaceRatio) {
            float margin = -(outputRatio / surfaceRatio - 1f);
            mDisplayRect.setMargin(0, 0, margin, 0);
        } else {
            mDisplayRect.setMargin(0, 0, 0, 0);
        }
    }

    /**
     * Debug helper: clears a 100 by 100 pixel square at the bottom-left of the bound framebuffer
     * to opaque red, limited by the scissor test, which is then switched off again.
     */
    @SuppressWarnings("unused")
    private void drawBox() {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(0, 0, 100, 100);
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /**
     * Debug helper: reads the bound framebuffer at the profile size and passes the RGBA bytes to
     * GlUtil.dumpFrame.
     */
    @SuppressWarnings("unused")
    private void dumpFrame() {
        ByteBuffer fb = ByteBuffer.allocate(mProfileWidth * mProfileHeight * 4);
        GLES20.glReadPixels(0, 0, mProfileWidth, mProfileHeight, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, fb);
        GlUtil.dumpFrame(fb, mProfileWidth * mProfileHeight * 4,
                "sdcard/frame.rgba");
    }

    /**
     * Clamps the zoom to [1, 4], so 0.5 becomes 1 and 6 becomes 4; only live mode uses it.
     */
    public void setZoom(float scaleFactor) {
        mZoomInOut = Math.max(1.0f, Math.min(MAX_ZOOM_VALUE, scaleFactor));
    }

    public float getMaxZoomValue() {
        return MAX_ZOOM_VALUE;
    }

    private boolean needZoom() {
        return mIsVideoLive && mZoomInOut > 1.0f;
    }

    /**
     * Sets the hang-up mark before stopping, so onSurfaceCreated in live mode restarts recording
     * on the new context.
     */
    public void hangUpRecording() {
        setHangUpRecording(true);
        changeRecordingState(false);
    }

    private synchronized void setHangUpRecording(boolean hangup) {
        mRecordingHangUp = hangup;
    }

    private synchronized boolean isRecordingHangUp() {
        return mRecordingHangUp;
    }

    /**
     * Read only when a recording to a file starts.
     */
    public void ForcedStereoChannel(boolean UseStereoChannel) {
        mUseStereoChannel = UseStereoChannel;
    }


    public void setAudioRecorderSource(String audioRecorderSource) {
        mAudioRecorderSource = audioRecorderSource;
    }

    public void ForceRemoveZeroInput(boolean value) {
        mRemoveZeroInput = value;
    }

    /**
     * The encoder's audio is muted while the flag is on. Turning the animation on notifies the
     * listener, stores the logo and derives its placement. A 360x640 logo gives scales of 720/360
     * = 2 and 1280/640 = 2, and offsets of (720 - 360) / 1440 = 0.25 and 0.5 + 640/1280 = 1.0.
     */
    public void addEndingAnimation(boolean flag, Bitmap endingLogo) {
        mAddEndingAnimation = flag;
        if (mVideoEncoder != null) {
            mVideoEncoder.ForcedAudioSilent(mAddEndingAnimation);
        }
        if (flag) {
            if (mRecordStatusListener != null) {
                mRecordStatusListener.onStartEndingAnimation();
            }
            mNotifyEndingAnimation = true;
            mEndingLogo = endingLogo;
            if (mEndingLogo != null) {
                mHScaleParam = 720f / mEndingLogo.getWidth();//720/片头图的宽
                mVScaleParam = 1280f / mEndingLogo.getHeight();//1280/片头图的高
                mHOffset = (720f - mEndingLogo.getWidth()) / 1440f;
                mVOffset = 0.5f + mEndingLogo.getHeight() / 1280f;
                Log.d(TAG, " mHScaleParam: " + mHScaleParam + " mVScaleParam: " + mVScaleParam + " mHOffset: " + mHOffset + " mVOffset: " + mVOffset);
            }
            // The step is based on the measured rate, computed with long division. 300 frames in
            // 10,000 ms give 30 fps and a step of 2 x 1 / 30, about 0.0667, so the rise and the
            // fall together take the animation time. With no counted frames, a fixed step of 0.05
            // is used.
            if(mFrameCount != 0)
            {
                long currentFPS = mFrameCount * 1000 /( System.currentTimeMillis() - mBeginTimeStamp);
                mEndingAnimationStep = (mEndingAnimationTime * 2) / currentFPS;
                Log.d(TAG, " mEndingAnimationStep: " + mEndingAnimationStep + " fps: " + currentFPS);
            }
            else
            {
                mEndingAnimationStep = 0.05f;
                Log.d(TAG, " mEndingAnimationStep: " + mEndingAnimationStep);
            }

        } else {
            // Turning the animation off clears the blur and finish state, so a later animation
            // rebuilds the background and can notify again.
            mGotGaussImage = false;
            mNotifyEndingAnimation = false;
            mAnimationFinishedTime = -1;
        }
    }

    public void setOnRecordStatusListener(IRecordStatusListener lisener) {
        mRecordStatusListener = lisener;
    }

    /**
     * The window length is in nanoseconds with integer division, so 30 gives 33,333,333. Zero or a
     * negative value is ignored and the previous rate is kept.
     */
    public void setFixedFps(int fps) {
        if (fps > 0) {
            mFixedFPS = fps;
            mTimePerFrame = 1000000000 / fps;
        }
    }

    public void setEndingAnimationTime(float animationTime) {
        mEndingAnimationTime = animationTime;
    }

    public void setEndingStayTime(float stayTime) {
        mEndingStayTime = stayTime;
    }

    public void setImageQualityThreshold(float imageQualityThreshold) {
        mImageQualityThreshold = imageQualityThreshold;
    }

    /**
     * Stays false until a filtered frame passes the quality check, or becomes true on the first
     * filtered frame when the threshold is 0 or less.
     */
    public boolean isImageQualityMet() {
        return mIsQualityMet;
    }

    public void ForcedAudioSilent(boolean mute)
    {
        // Has no effect when no encoder is set.
        if(mVideoEncoder != null)
        {
            mVideoEncoder.ForcedAudioSilent(mute);
        }
    }
}
