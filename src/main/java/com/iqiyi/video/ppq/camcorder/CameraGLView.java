/*
 * Renders camera frames on a GLSurfaceView through a CameraSurfaceRenderer, and passes filter,
 * beauty, zoom, recording and virtual-dresser settings on to that renderer and to one
 * TextureMovieEncoder shared by every instance. One of the init methods must run first, on a
 * thread with a Looper, because it creates the renderer and the handler that most other methods
 * use. Callbacks from the GL thread, the encoder or a worker thread are posted as messages to
 * GLViewHandler, which calls the registered listeners on the init thread. Profile and camera
 * preview sizes must be set before startPreview.
 */
package com.iqiyi.video.ppq.camcorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.SurfaceTexture.OnFrameAvailableListener;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.iqiyi.gpufilter.FilterAdjuster;
import com.iqiyi.video.virtualdresser.VdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.cocos2dx.lib.ppq.encoder.EglObject;
import org.cocos2dx.lib.ppq.encoder.EncoderUtils;

/**
 * Implements the frame, encoder and surface-created callbacks itself so it can relay each one to a
 * client listener through its handler.
 */
public class CameraGLView extends GLSurfaceView
		implements OnFrameAvailableListener, IEncoderResultsListener, IGLSurfaceCreatedListener {

	private final static String TAG = "CameraGLView";
	private final static String CAMERATEXTUREVERSION = "cameratexure: 2.2.1";
	private boolean mIsVideoLive = false;
	private int mDisplayRotation;
	private Camera mCamera;
	private boolean mPreviewStarted;
	private String mAppFilesPath;
	/**
	 * EGL context captured when the renderer reports its surface created; null until then.
	 */
	private EglObject mCurrentContext = null;
	private CameraSurfaceRenderer mRenderer;
	/**
	 * Client listener that receives encoder status after the handler has moved it to the init
	 * thread.
	 */
	IEncoderResultsListener mEncoderResultsListener = null;
	private IGLSurfaceCreatedListener mGLSurfaceListener;
	private boolean mIsVdMode = false;
	private String mVdEnginePath;
	/**
	 * Encoding size after width rounding; zero means unset, which startPreview rejects.
	 */
	private int mProfileWidth;
	private int mProfileHeight;
	/**
	 * Whether the virtual-dresser model matches the current profile size.
	 */
	private boolean mVdModelCreated = false;
	private IVirtualDresserListener mVirtualDresserListener = null;
	private int mCameraPreviewWidth;
	private int mCameraPreviewHeight;
	private CameraZoomHelper mCameraZoomHelper;
	/**
	 * Message codes for GLViewHandler; each maps one background callback to its notify method on
	 * the handler's thread.
	 */
	private static final int ENCODER_RESULTS_MSG = 0;
	private static final int SURFACE_CREATED_MSG = 1;
	private static final int VD_MODEL_CREATED_MSG = 2;
	private static final int CAPTURE_CURRENT_FRAME_MSG = 3;
	private static final int VD_FACE_DETECTED_MSG = 4;
	private GLViewHandler mHandler = null;
	private IFrameCaptureFinishedListener mFrameCaptureFinishedListener = null;

	/**
	 * Hardware zoom limits read from the camera in checkCameraZoomSupported; mMin is never changed
	 * from 0.
	 */
	private class CameraZoomHelper {
		public boolean mEnabled = false;
		public int mMin = 0;
		public int mMax = 0;
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep a discarded view alive;
	 * messages for a collected view are dropped.
	 */
	private static class GLViewHandler extends Handler {
		WeakReference<CameraGLView> mGLView;

		GLViewHandler(CameraGLView view) {
			mGLView = new WeakReference<CameraGLView>(view);
		}

		public void handleMessage(Message msg) {
			CameraGLView glView = mGLView.get();
			if (glView == null) {
				return;
			}
			switch (msg.what) {
			case ENCODER_RESULTS_MSG:
				glView.notifyEncoderResultsOnUIThread((Integer) msg.obj);
				break;
			case SURFACE_CREATED_MSG:
				glView.notifySurfaceCreatedOnUIThread((SurfaceTexture) msg.obj);
				break;
			case CAPTURE_CURRENT_FRAME_MSG:
				glView.notifyFrameCaptureFinished((Bitmap) msg.obj);
				break;
			case VD_MODEL_CREATED_MSG:
				glView.notifyVdModelCreatedOnUIThread();
				break;
			case VD_FACE_DETECTED_MSG:
				glView.notifyVdFaceDetectedResult((Boolean)msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public static String getCameraTextureVersion() {
		return CAMERATEXTUREVERSION;
	}

	public CameraGLView(Context context) {
		super(context);
		initView();
	}

	public CameraGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * mRenderer stays null until an init method runs, so before that only the methods that check
	 * it for null can be called.
	 */
	private void initView() {
		Log.d(TAG, "CamFilter Version: " + CAMERATEXTUREVERSION);
		mRenderer = null;
	}

	/**
	 * An OpenGL ES 2 context is requested before setRenderer, and the render mode is set after it,
	 * because GLSurfaceView needs that order. The handler binds to the calling thread's Looper, so
	 * listener callbacks run on that thread.
	 */
	public void init(String path) {
		setEGLContextClientVersion(2);
		mHandler = new GLViewHandler(this);
		mPreviewStarted = false;
		mAppFilesPath = path;
		mRenderer = new CameraSurfaceRenderer(this, mAppFilesPath, sVideoEncoder);
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	/**
	 * Same as init, except the renderer is built with its crop flag set.
	 */
	public void initWithCrop(String path) {
		setEGLContextClientVersion(2);
		mHandler = new GLViewHandler(this);
		mPreviewStarted = false;
		mAppFilesPath = path;
		mRenderer = new CameraSurfaceRenderer(this, mAppFilesPath, true, sVideoEncoder);
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Same as init, with the live flag kept in mIsVideoLive and passed to the renderer.
	 */
	public void init(String path, boolean isVideoLive) {
		setEGLContextClientVersion(2);
		mIsVideoLive = isVideoLive;
		mHandler = new GLViewHandler(this);
		Log.i(TAG, "mIsVideoLive" + " " + mIsVideoLive);
		mPreviewStarted = false;
		mAppFilesPath = path;
		mRenderer = new CameraSurfaceRenderer(this, mAppFilesPath, sVideoEncoder, mIsVideoLive);
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Needs an init call first, since mRenderer is used without a check. In VD mode, a model that
	 * is already up to date is reported at once on the calling thread. Otherwise the model is
	 * built on a new thread, and completion is posted to the handler.
	 */
	public void setProfileSize(int w, int h) {
		// Adding 8 before clearing the low four bits rounds to the nearest multiple: 360 becomes
		// 368, and 720 stays 720. The height is kept as given.
		mProfileWidth = ((w + 8) >> 4) << 4;// width rounded to a multiple of 16
		mProfileHeight = h;
		mRenderer.setProfileSize(mProfileWidth, mProfileHeight);
		if (mIsVdMode) {
			mVdModelCreated = VdHelper.vdIsUpToDate(mVdEnginePath, mProfileWidth, mProfileHeight);
			if (!mVdModelCreated) {
				(new Thread(new Runnable() {
					@Override
					public void run() {
						VdHelper.vdCreate(mVdEnginePath, mProfileWidth, mProfileHeight);
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage(VD_MODEL_CREATED_MSG, 0);
							mHandler.sendMessage(msg);
						}
					}
				})).start();
			} else {
				notifyVdModelCreatedOnUIThread();
			}
		}
	}

	/**
	 * Tells the client listener first, then marks the renderer's model as ready.
	 */
	private void notifyVdModelCreatedOnUIThread() {
		if (mVirtualDresserListener != null) {
			mVirtualDresserListener.onVdModelCreated();
		}
		mRenderer.setVdModelCreated();
	}

	public void registerVdModelCreatedListener(IVirtualDresserListener listener) {
		mVirtualDresserListener = listener;
	}

	public int getProfileWidth() {
		return mProfileWidth;
	}

	public int getProfileHeight() {
		return mProfileHeight;
	}

	/**
	 * Read from the shared encoder, so the value is the same across all views.
	 */
	public long getVideoPts() {
		return sVideoEncoder.getVideoPts();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void updateBitrate(int bitrate) {
		sVideoEncoder.updateBitrate(bitrate);
	}

	public void setCameraPreviewSize(int w, int h) {
		mCameraPreviewWidth = w;
		mCameraPreviewHeight = h;
		mRenderer.setCameraPreviewSize(mCameraPreviewWidth, mCameraPreviewHeight);
	}

	public void setDisplayRotation(int rotation) {
		mDisplayRotation = rotation;
		mRenderer.setDisplayRotation(mDisplayRotation);
	}

	public void setMuxerOrientationHint(int degrees) {
		mRenderer.setMuxerOrientationHint(degrees);
	}

	/**
	 * Returns -1 when no renderer exists yet.
	 */
	public long getRecordVideoPtsUs() {
		long ret = -1;
		if (mRenderer != null) {
			ret = mRenderer.getRecordPts();
		} else {
			Log.e(TAG, "null render when get record pts");
		}
		return ret;
	}

	public void clearRecordVideoPts() {
		if (mRenderer != null) {
			mRenderer.clearRecordVideoPts();
		} else {
			Log.e(TAG, "null render when clear record pts");
		}
	}

	public void setBitrate(int videoBitrate) {
		mRenderer.setBitrate(videoBitrate);
	}

	public void setProfile(String name) {
		mRenderer.setProfile(name);
	}

	public void setFilterOnPreviewOnly(boolean enable) {
		mRenderer.setFilterOnPreviewOnly(enable);
	}

	public void setFlipFlag(boolean enable) {
		mRenderer.setFlipFlag(enable);
	}

	public boolean isFlipOn() {
		return mRenderer.isFlipOn();
	}

	public void setWhitenLut(String file) {
		mRenderer.setWhitenLut(file);
	}

	public void setBeautyFilterLevel(int level) {
		mRenderer.setBeautyFilterLevel(level);
	}

	public void setLiveMopiLevel(int level) {
		mRenderer.setLiveMopiLevel(level);
	}

	public void setLiveLightenLevel(int level) {
		mRenderer.setLiveLightenLevel(level);
	}

	public void setLiveContrastLevel(int level) {
		mRenderer.setLiveContrastLevel(level);
	}
	
	public void setSlimmingFaceLevel(int lvl)
	{
		mRenderer.setSlimmingFaceLevel(lvl);
	}
	
	public void setSlimmingFaceDirection(int direction)
	{
		mRenderer.setSlimmingFaceDirection(direction);
	}
	
	public void setVirtualDresserFilter(String path)
	{
		mRenderer.setVirtualDresserFilter(path);
	}

	/**
	 * Throws while either the profile size or the camera preview size is still zero. Zoom support
	 * is read from the camera before onResume restarts the GL thread. A second call while the
	 * preview is started only logs.
	 */
	public void startPreview(Camera camera) throws Exception {
		if (mPreviewStarted) {
			Log.e(TAG, "preview already started");
		} else {
			Log.i(TAG, "startPreview");
			if (mProfileWidth == 0 || mProfileHeight == 0) {
				throw new Exception("Profile size must be set before startPreview!");
			}

			if (mCameraPreviewWidth == 0 || mCameraPreviewHeight == 0) {
				throw new Exception("Camera preview size must be set before startPreview!");
			}
			mCamera = camera;
			checkCameraZoomSupported();
			onResume();
			mPreviewStarted = true;
		}
	}

	/**
	 * Only the camera preview is stopped here.
	 */
	public void stopPreview() {
		if (mPreviewStarted) {
			Log.i(TAG, "cameraGLview stopPreview");
			mCamera.stopPreview();
			mPreviewStarted = false;
		} else {
			Log.e(TAG, "preview already stopped");
		}
	}

	/**
	 * Clears any ending animation first, then hands the pause to the GL thread and waits for it on
	 * the calling thread.
	 */
	public void release() {
		Log.i(TAG, "release");
		addEndingAnimation(false, null);
		queueEvent(new Runnable() {
			@Override
			public void run() {
				// notify to release on GLThread
				mRenderer.notifyPausing();
			}
		});
		// wait to release on GLThread
		mRenderer.waitPausing();
	}

	/**
	 * Starts the ending animation with the given bitmap; recoveryFromEnding clears it again.
	 */
	public void addEndingAnimation(Bitmap endingAnim) {
		Log.i(TAG, "pausePlay");
		addEndingAnimation(true, endingAnim);
	}

	public void recoveryFromEnding() {
		Log.i(TAG, "resumePlay");
		addEndingAnimation(false, null);
	}

	/**
	 * The output target is set before recording is switched on, so the renderer has a destination
	 * when recording starts.
	 */
	public void startRecord(String outputPath) {
		Log.i(TAG, "startRecord");
		mRenderer.setRecordOutputFile(new File(outputPath));
		mRenderer.changeRecordingState(true);
	}

	/**
	 * Stream variant: video and piped audio go to the two given streams.
	 */
	public void startRecord(FileOutputStream videoStream, FileOutputStream pipeOutputAudioStream) {
		Log.i(TAG, "startRecord");
		mRenderer.setRecordOutputFile(videoStream, pipeOutputAudioStream);
		mRenderer.changeRecordingState(true);
	}

	public void stopRecord() {
		Log.i(TAG, "stopRecord");
		mRenderer.changeRecordingState(false);
	}

	public void hangUpRecording() {
		mRenderer.hangUpRecording();
	}

	public void pauseRecord() {
		Log.i(TAG, "pauseRecord");
		mRenderer.pauseRecording(true);
	}

	public void resumeRecord() {
		Log.i(TAG, "resumeRecord");
		mRenderer.pauseRecording(false);
	}

	public void setCameraState(boolean open) {
		mRenderer.setCameraState(open);
	}

	public void setLogo(boolean isAdd) {
		if (mRenderer != null) {
			mRenderer.setLogo(isAdd);
		}
	}

	public boolean isRecording() {
		return sVideoEncoder.isRecording();
	}

	/**
	 * The view, not l, is registered with the shared encoder. Encoder results therefore pass
	 * through onEncoderResults and the handler before reaching l on the handler's thread. A later
	 * call replaces the previous listener.
	 */
	public void registerEncoderResultsListener(IEncoderResultsListener l) {
		mEncoderResultsListener = l;
		sVideoEncoder.registerEncoderResultsListener(this);
	}

	/**
	 * Posts the status instead of calling the listener directly, so it is delivered on the
	 * handler's thread. Without an init call the status is dropped.
	 */
	@Override
	public void onEncoderResults(int status) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(ENCODER_RESULTS_MSG, status);
			mHandler.sendMessage(msg);
		}
	}

	private void notifyEncoderResultsOnUIThread(int status) {
		if (mEncoderResultsListener != null) {
			mEncoderResultsListener.onEncoderResults(status);
		}
	}

	private void addEndingAnimation(boolean start, Bitmap endingAnim) {
		mRenderer.addEndingAnimation(start, endingAnim);
	}

	public void setOnRecordStatusListener(IRecordStatusListener listener) {
		mRenderer.setOnRecordStatusListener(listener);
	}

	/**
	 * Created once when the class loads and shared by every CameraGLView, so recording state, pts
	 * and listeners set through one view apply to all of them.
	 */
	private static TextureMovieEncoder sVideoEncoder = new TextureMovieEncoder();

	public void setOnstartStopListener(IEncoderStartStopListener listener) {
		if (sVideoEncoder != null) {
			sVideoEncoder.setOnstartStopListener(listener);
		}
	}

	public void setEncodeErrorListener(VideoEncoderCore.EncFrameCallback listener) {
		if (sVideoEncoder != null) {
			sVideoEncoder.setEncodeErrorListener(listener);
		}
	}

	/**
	 * Each new camera frame requests one draw, which is how frames are rendered under
	 * RENDERMODE_WHEN_DIRTY.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		requestRender();
	}

	public void setOnGLSurfaceCreatedListener(IGLSurfaceCreatedListener l) {
		mGLSurfaceListener = l;
	}

	/**
	 * Captures the EGL context current on the calling thread, so getCurrentContext returns the
	 * renderer's context only when this runs on the GL thread. The texture is then posted to the
	 * handler for mGLSurfaceListener.
	 */
	@Override
	public void onGLSurfaceCreatedListener(SurfaceTexture texture) {
		mCurrentContext = EglObject.eglGetCurrentContext();
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(SURFACE_CREATED_MSG, texture);
			mHandler.sendMessage(msg);
		}
	}

	private void notifySurfaceCreatedOnUIThread(SurfaceTexture texture) {
		Log.i(TAG, "onGLSurfaceCreatedListener " + mGLSurfaceListener);
		if (mGLSurfaceListener != null) {
			mGLSurfaceListener.onGLSurfaceCreatedListener(texture);
		}
	}

	/**
	 * The bitmap comes back through onFrameCaptureFinished, which posts it to the handler for
	 * mFrameCaptureFinishedListener.
	 */
	public void captureCurrentFrame() {
		mRenderer.captureCurrentFrame();
	}

	public void setFrameCaptureFinishedListener(IFrameCaptureFinishedListener l) {
		mFrameCaptureFinishedListener = l;
	}

	public void onFrameCaptureFinished(Bitmap capturedFrame) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(CAPTURE_CURRENT_FRAME_MSG, capturedFrame);
			mHandler.sendMessage(msg);
		}
	}

	private void notifyFrameCaptureFinished(Bitmap capturedFrame) {
		if (mFrameCaptureFinishedListener != null) {
			mFrameCaptureFinishedListener.onFrameCaptureFinished(capturedFrame);
		}
	}
	
	/**
	 * The flag is boxed into msg.obj here and unboxed by the handler.
	 */
	public void onVdFaceDetectedResult(final boolean detected) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(VD_FACE_DETECTED_MSG, detected);
			mHandler.sendMessage(msg);
		}
	}
	
	public void notifyVdFaceDetectedResult(boolean detected) {
		if (mVirtualDresserListener != null) {
			mVirtualDresserListener.onVdFaceDetectedResult(detected);
		}
	}

	/**
	 * Null until the renderer has reported its surface created.
	 */
	public EglObject getCurrentContext() {
		return mCurrentContext;
	}

	public void setCameraFilter(CameraFilter filter) {
		mRenderer.changeFilterMode(filter);
	}

	public void setCameraFilterWithAdjuster(CameraFilter filter, FilterAdjuster.Adjuster adjuster) {
		mRenderer.changeFilterMode(filter, adjuster);
	}

	public void setCameraFilter(CameraFilter filter, CameraFilter filter2, float mix) {
		mRenderer.changeFilterMode(filter, filter2, mix);
	}

	public void setVdMode(boolean enabled) {
		mIsVdMode = enabled;
		mRenderer.setVdMode(mIsVdMode);
	}

	public void setVdEnginePath(String enginePath) {
		mVdEnginePath = enginePath;
	}

	/**
	 * Destroys the models only when VD mode is on.
	 */
	public void releaseVdModels() {
		if (mIsVdMode) {
			VdHelper.vdDestroy();
		}
	}
	
	public void setUseX264Encode(boolean isX264) {
		EncoderUtils.setUseX264Encode(isX264);
	}

	/**
	 * Values at or below 1.0 are ignored. When the camera supports hardware zoom, the scale is
	 * converted to a camera zoom index; otherwise the renderer applies it. mCameraZoomHelper is
	 * null until startPreview reads the camera, so before then the renderer path is taken.
	 */
	public void setZoom(float zoom) {
		if (zoom <= 1.0f) {
			return;
		}
		if ((mCameraZoomHelper != null) && mCameraZoomHelper.mEnabled) {
			setCameraZoom(zoom);
		} else {
			mRenderer.setZoom(zoom);
		}
	}

	public float getMaxZoom() {
		return mRenderer.getMaxZoomValue();
	}

	private float zoomValueToScale(float value) {
		return mCameraZoomHelper.mMax * 0.1f + 1.0f;
	}

	/**
	 * Maps a scale in 1..getMaxZoom() linearly onto indices 0..mMax. With mMax 30 and a maximum
	 * scale of 4.0, a scale of 2.5 gives 1.5 * 30 / 3 = 15.
	 */
	private float scaleToZoomValue(float scale) {
		return (scale - 1.0f) * mCameraZoomHelper.mMax / (getMaxZoom() - 1.0f);
	}

	/**
	 * Clamps to [mMin, mMax] and rounds, because Camera.Parameters takes an integer index. In the
	 * example, 15 is set as it is, while a scale above the renderer maximum is clamped to 30.
	 */
	private void setCameraZoom(float zoom) {
		zoom = scaleToZoomValue(zoom);
		zoom = Math.max(Math.min(mCameraZoomHelper.mMax, zoom), mCameraZoomHelper.mMin);

		// Parameters are a copy, so the new zoom takes effect only once setParameters writes them
		// back.
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setZoom(Math.round(zoom));
		mCamera.setParameters(parameters);
	}

	/**
	 * A reported maximum zoom of 0 disables hardware zoom, so setZoom falls back to the renderer.
	 */
	private void checkCameraZoomSupported() {
		if (mCamera != null) {
			mCameraZoomHelper = new CameraZoomHelper();

			Camera.Parameters parameters = mCamera.getParameters();
			mCameraZoomHelper.mEnabled = parameters.isZoomSupported();

			if (mCameraZoomHelper.mEnabled) {
				mCameraZoomHelper.mMax = parameters.getMaxZoom();
				if (mCameraZoomHelper.mMax == 0) {
					mCameraZoomHelper.mEnabled = false;
				}
			}
		}
	}

	public void ForcedStereoChannel(boolean bForced) {
		if (mRenderer != null) {
			mRenderer.ForcedStereoChannel(bForced);
		}
	}

	public void setAudioRecorderSource(String value) {
		if (mRenderer != null) {
			mRenderer.setAudioRecorderSource(value);
		}
	}

	public void ForceRemoveZeroInput(boolean bNeedRemoveZeroInput) {
		if (mRenderer != null) {
			mRenderer.ForceRemoveZeroInput(bNeedRemoveZeroInput);
		}
	}

	public void setEndingAnimationTime(float seconds) {
		if (mRenderer != null) {
			mRenderer.setEndingAnimationTime(seconds);
		}
	}

	public void setEndingStayTime(float seconds) {
		if (mRenderer != null) {
			mRenderer.setEndingStayTime(seconds);
		}
	}

	public void setImageQualityThreshold(float threshold) {
		if (mRenderer != null) {
			mRenderer.setImageQualityThreshold(threshold);
		}
	}

	/**
	 * Reports true when no renderer exists.
	 */
	public boolean isImageQualityMet() {
		boolean ret = true;
		if (mRenderer != null) {
			ret = mRenderer.isImageQualityMet();
		}
		return ret;
	}

	public void ForcedAudioSilent(boolean bForced) {
		if (mRenderer != null) {
			mRenderer.ForcedAudioSilent(bForced);
		}
	}

}
