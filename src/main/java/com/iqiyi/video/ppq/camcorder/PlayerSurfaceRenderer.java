/*
 * Plays decoded video frames through an off-screen GL chain, shows the result on a GLSurfaceView
 * and can pass the same frames to a movie encoder. onSurfaceCreated builds every texture,
 * framebuffer and program at the profile size, then hands the input SurfaceTexture to the view.
 * Each onDrawFrame draws the external input texture, cropped and rotated, into the blit texture,
 * overlays the logo into the scaled texture, runs the GPU filter manager into the filtered
 * texture, and draws that texture to the screen. Setters called from other threads only store
 * values that the next frame reads. notifyPausing must run on the GL thread and pairs with
 * waitPausing through a shared lock.
 */
package com.iqiyi.video.ppq.camcorder;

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

import java.io.File;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.ppq.encoder.EglObject;

public class PlayerSurfaceRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = "PlayerSurfaceRenderer";
	private static final boolean VERBOSE = false;

	private static final int RECORDING_OFF = 0;
	private static final int RECORDING_ON = 1;
	private static final int RECORDING_RESUMED = 2;
	
	private String mResourcePath;
	private TextureMovieEncoder mVideoEncoder;
	private File mOutputFile;
	private FullFrameRect mCameraRect;
	private FullFrameRect mBlitRect;
	private FullFrameRect mFilterRect;
	private FullFrameRect mScaleRect;
	private boolean mLogoEnable;
	
	/**
	 * Reset to identity and rebuilt by setInputCrop on every frame.
	 */
	private final float[] mCameraSTMatrix = new float[16];
	private int mCameraTextureId;
	private SurfaceTexture mCameraST;
	/**
	 * Rebuilt from identity on every frame, so the logo offset follows the current mLogoEnable.
	 */
	private final float[] mLogoSTMatrix = new float[16];
	private int mLogoTextureId;

	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private int mScaledTextureId;
	private int mScaledFrameBuffer;
	private int mFiltedTextureId;
	private int mFiltedFrameBuffer;
	private SurfaceTexture mFiltedST;
	private int mBlitTextureId;
	private int mBlitFrameBuffer;

	/**
	 * True from construction until onSurfaceCreated and again after notifyPausing, so a second
	 * notifyPausing frees nothing twice.
	 */
	private boolean mReleased;
	/**
	 * Holds -1 until onSurfaceCreated sets OFF or RESUMED; onDrawFrame reaches its switch only
	 * after that, because it returns early while mCameraST is null.
	 */
	private int mRecordingStatus;
	private int mFrameCount;

	// Camera filters
	private String mFilterA;
	private String mFilterB;
	/**
	 * 0 selects filter B alone, 1 selects filter A alone, and any value between blends A with B.
	 */
	private float mFilterAPercent;
	private FilterAdjuster.Adjuster mAdjusterA = null;
	private FilterAdjuster.Adjuster mAdjusterB = null;
	
	private boolean mRecordingEnabled;
	private boolean mRecordingPaused;
	/**
	 * Lets the GL thread push a size set from another thread into the camera program on the next
	 * frame.
	 */
	private boolean mIncomingSizeUpdated;
	/**
	 * Already swapped for rotation; -1 means unknown, and onDrawFrame then skips drawing.
	 */
	private int mIncomingWidth;
	private int mIncomingHeight;
	private int mAngle;
	private int mProfileWidth;
	private int mProfileHeight;
	
	private PlayerGLView mGLView;
	private final boolean mUseFBO = true;
	private int mBeautyFilterLevel;
	private GpuFilterManager mFilterManager = null;
	/**
	 * Shared by notifyPausing and waitPausing so a caller can block until the GL thread has freed
	 * its objects.
	 */
	private Object mPauseLock = new Object() ;
	
	// look up table for whiten face
	private String mWhitenLutPath = "";

    public PlayerSurfaceRenderer(PlayerGLView view, String resourcePath, TextureMovieEncoder movieEncoder) {		
		mResourcePath = resourcePath;
		mGLView = view;
		mVideoEncoder = movieEncoder;
		mOutputFile = null;
		mLogoEnable = false;
		mReleased = true;

		mCameraTextureId = -1;
		mRecordingStatus = -1;
		mRecordingEnabled = false;
		mRecordingPaused = false;
		mFrameCount = -1;
		mIncomingSizeUpdated = false;
		mIncomingWidth = mIncomingHeight = -1;
		mProfileWidth = 480;
		mProfileHeight = 480;

		mFilterA = FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL);
		mFilterAPercent = 1.0f;
    }

    /**
     * Textures and the filter manager are allocated with this size in onSurfaceCreated, so a later
     * change reaches them only after the surface is recreated.
     */
    public void setProfileSize(int width, int height){
    	mProfileWidth = width;
    	mProfileHeight = height;
    }

    public void setLogo(boolean enable) {
    	mLogoEnable = enable;
    }
    
    public void setBeautyFilterLevel(int level) {
    	mBeautyFilterLevel = level;
    }

    public void setWhitenLut(String lutPath) {
    	mWhitenLutPath = lutPath;
    }

	/**
	 * Runs on the GL thread, since it deletes GL textures and framebuffers; it also drops the
	 * input SurfaceTexture, which makes onDrawFrame return early until onSurfaceCreated runs
	 * again.
	 */
	public void notifyPausing(){
		synchronized (mPauseLock) {
			if (!mReleased) {
				GlUtil.deleteTexture2D(mLogoTextureId);
				mScaleRect.release(true);
				GlUtil.deleteTexture2D(mScaledTextureId);
				GlUtil.deleteFrameBuffer(mScaledFrameBuffer);
				mFilterRect.release(true);
				GlUtil.deleteTexture2D(mFiltedTextureId);
				GlUtil.deleteFrameBuffer(mFiltedFrameBuffer);
				mFiltedST.release();
				mBlitRect.release(true);
				GlUtil.deleteTexture2D(mBlitTextureId);
				GlUtil.deleteFrameBuffer(mBlitFrameBuffer);
				GlUtil.deleteTexture2D(mCameraTextureId);
				if (mCameraST != null) {
					Log.d(TAG,"renderer pausing -- releasing SurfaceTexture");
					mCameraST.release();
					mCameraST = null;
				}
				if (mCameraRect != null) {
					mCameraRect.release(false);
					mCameraRect = null;
				}
				// Forces the size check in onDrawFrame to skip frames until setInputVideoSize is
				// called again.
				mIncomingWidth = mIncomingHeight = -1;
				if (mFilterManager != null) {
					mFilterManager.release(true);
				}
				mReleased = true;
			}
			// Notifies even when nothing was released, so a waiting caller wakes in either case.
			mPauseLock.notify();
			Log.i(TAG,"gl released");
		}
	}
	
	/**
	 * A notify that happens before this wait begins is not remembered, so the call then returns
	 * only after the full second.
	 */
	public void waitPausing() {
		synchronized (mPauseLock) {
			try {
				// wait for at most one second
				mPauseLock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only sets a flag; the encoder is started or stopped on the next onDrawFrame, where the
	 * current EGL context is available.
	 */
	public void changeRecordingState(boolean isRecording) {
		Log.d(TAG, "changeRecordingState: was " + mRecordingEnabled + " now " + isRecording);
		mRecordingEnabled = isRecording;
	}
	
	/**
	 * Unlike changeRecordingState, this calls the encoder at once on the caller's thread.
	 */
	public void pauseRecording(boolean pause) {
		mRecordingPaused = pause;
		if (mRecordingPaused) {
			mVideoEncoder.pauseRecording();
		} else {
			mVideoEncoder.resumeRecording();
		}
	}

	public void changeFilterMode(CameraFilter filterA, CameraFilter filterB, float ratio) {
		mFilterA = FilterUtil.getFilterName(filterA);
		mFilterB = FilterUtil.getFilterName(filterB);
		mFilterAPercent = ratio;
	}
	
	/**
	 * The adjusters are stored as given; onDrawFrame picks which one goes first based on the
	 * ratio.
	 */
	public void changeFilterMode(CameraFilter filterA, CameraFilter filterB, float ratio, FilterAdjuster.Adjuster adjusterA, FilterAdjuster.Adjuster adjusterB) {
		mFilterA = FilterUtil.getFilterName(filterA);
		mFilterB = FilterUtil.getFilterName(filterB);
		mFilterAPercent = ratio;
		
		mAdjusterA = adjusterA;
		mAdjusterB = adjusterB;
	}

	public void setRecordOutputFile(File file) {
		mOutputFile = file;
	}
	
	/**
	 * For a 1280x720 input at 90 degrees the stored size becomes 720 wide by 1280 high, matching
	 * the picture after rotation.
	 */
	public void setInputVideoSize(int width, int height, int angle) {
		Log.d(TAG, "setCameraPreviewSize: " + width +"x"+height + " " + angle);			
		// adjust width/height by rotation angle
		mAngle = angle;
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

		// The encoder can still be recording when the surface is recreated, so RESUMED makes the
		// first frame rebind the encoder to the new context instead of starting a new file.
		mRecordingEnabled = mVideoEncoder.isRecording();
		if (mRecordingEnabled) {
			mRecordingStatus = RECORDING_RESUMED;
		} else {
			mRecordingStatus = RECORDING_OFF;
		}
		
		mScaleRect = new FullFrameRect(
				new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_FILT));
		mScaledTextureId = GlUtil.genTexture2D(mProfileWidth, mProfileHeight);
		mScaledFrameBuffer = GlUtil.genFrameBuffer(mScaledTextureId);
		// The filter manager reads from the scaled texture given here, which is what the logo pass
		// writes into.
		mFilterManager = new GpuFilterManager(mResourcePath, mProfileWidth, mProfileHeight, mScaledTextureId, 0);

		mBlitRect = new FullFrameRect(
				new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_OVERLAY));
		mBlitTextureId = GlUtil.genTexture2D(mProfileWidth, mProfileHeight);
		mBlitFrameBuffer = GlUtil.genFrameBuffer(mBlitTextureId);	
		
		mFilterRect = new FullFrameRect(
				new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
		mFiltedTextureId = GlUtil.genTexture2D(mProfileWidth, mProfileHeight);
		mFiltedFrameBuffer = GlUtil.genFrameBuffer(mFiltedTextureId);
		// Wraps the filtered texture so the encoder receives it together with each frame's
		// timestamp.
		mFiltedST = new SurfaceTexture(mFiltedTextureId);
		
		mCameraRect = new FullFrameRect(
				new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
		mCameraTextureId = mCameraRect.createTextureObject();
		mLogoTextureId = GlUtil.genTexture2D(mResourcePath + "/logo.png");
		mCameraST = new SurfaceTexture(mCameraTextureId);
					
		// Called only after every GL object exists, so the view can start feeding frames right
		// away.
		mGLView.onGLSurfaceCreatedListener(mCameraST);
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
		// Also true before the first onSurfaceCreated.
		if (mCameraST == null) {
			// GL objects were released by notifyPausing; skip drawing.
			return;
		}
		// Latches the newest decoded frame into the external texture; the timestamp read next
		// belongs to that frame and is passed to the encoder.
		mCameraST.updateTexImage();
		long timestamp = mCameraST.getTimestamp();

		if (mRecordingEnabled) {
			switch (mRecordingStatus) {
			case RECORDING_OFF:
				Log.d(TAG, "START recording");
				// start recording
				mVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
						mOutputFile, mProfileWidth, mProfileHeight, 
						4000000, "main", EglObject.eglGetCurrentContext()));
				mRecordingStatus = RECORDING_ON;
				break;
			case RECORDING_RESUMED:
				Log.d(TAG, "RESUME recording");
				// Recording already runs, so only the new EGL context is passed on.
				mVideoEncoder.updateSharedContext(EglObject.eglGetCurrentContext());
				mRecordingStatus = RECORDING_ON;
				break;
			case RECORDING_ON:
				break;
			default:
				throw new RuntimeException("unknown status " + mRecordingStatus);
			}
		} else {
			switch (mRecordingStatus) {
			case RECORDING_ON:
			case RECORDING_RESUMED:
				Log.d(TAG, "STOP recording");
				mVideoEncoder.stopRecording();
				mRecordingStatus = RECORDING_OFF;
				break;
			case RECORDING_OFF:
				break;
			default:
				throw new RuntimeException("unknown status " + mRecordingStatus);
			}
		}

		if (mIncomingWidth <= 0 || mIncomingHeight <= 0) {
			// Texture size isn't set yet; skip drawing.
			Log.i(TAG, "Drawing before incoming texture size set; skipping");
			return;
		}
		
		// Done on the GL thread because the program must only be touched where its context is
		// current.
		if (mIncomingSizeUpdated) {
			mCameraRect.getProgram().setTexSize(mIncomingWidth, mIncomingHeight);
			mIncomingSizeUpdated = false;
		}

		// scale mCameraTexture to the profile size - do crop on the fly
		Matrix.setIdentityM(mCameraSTMatrix, 0);	
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mBlitFrameBuffer);
        setInputCrop(mCameraSTMatrix);
        mCameraRect.drawFrame(mCameraTextureId, mCameraSTMatrix, mProfileWidth, mProfileHeight);
        
        // add watermark/logo
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mScaledFrameBuffer);
        Matrix.setIdentityM(mLogoSTMatrix, 0);
        // Translate, rotate 180 degrees about the x axis and translate back flip the logo's
        // texture coordinates vertically around 0.5.
        Matrix.translateM(mLogoSTMatrix, 0, 0.f, 0.5f, 0.f);
        Matrix.rotateM(mLogoSTMatrix, 0, 180.f, 1.f, 0.f, 0.f);
        Matrix.translateM(mLogoSTMatrix, 0, 0.f, -0.5f, 0.f);
        if (!mLogoEnable) {
        	// When the logo is off, its texture coordinates are shifted by one full texture
        	// height.
        	Matrix.translateM(mLogoSTMatrix, 0, 0f, -1f, 0.f);
        }
        mBlitRect.drawFrame(mBlitTextureId, mLogoTextureId, 
        		GlUtil.IDENTITY_MATRIX, mLogoSTMatrix, mProfileWidth, mProfileHeight);
        
        // apply camera filter
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFiltedFrameBuffer);
        mFilterManager.setWhitenLut(mWhitenLutPath);
        // With a ratio of 0.3, A and B are blended at 0.3 with both adjusters; with 0, B runs
        // alone at 1.0 with adjuster B; with 1, A runs alone and the second filter name is empty.
        mFilterManager.setFilterAdjuster(mFilterAPercent == 0 ? mAdjusterB : mAdjusterA, 
        		(mFilterAPercent == 0.f || mFilterAPercent == 1.f) ? null : mAdjusterB);
        mFilterManager.getFrame(mFilterAPercent == 0 ? mFilterB : mFilterA, 
        		(mFilterAPercent == 0.f || mFilterAPercent == 1.f) ? "" : mFilterB, 
        		(mFilterAPercent == 0.f) ? 1.f : mFilterAPercent, mFiltedFrameBuffer, mBeautyFilterLevel, "");

        // Back to the default framebuffer, so the last draw goes to the screen at the surface
        // size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mVideoEncoder.setTextureId(mFiltedTextureId);
        mVideoEncoder.frameAvailable(mFiltedST, timestamp);
        mFilterRect.drawFrame(mFiltedTextureId, GlUtil.IDENTITY_MATRIX, mSurfaceWidth, mSurfaceHeight);
	}
	
	/**
	 * Builds the texture matrix that flips, rotates and crops the input so it fills the profile
	 * size without stretching.
	 */
	private void setInputCrop(float[] matrix) {
		float viewAspect = (float) mIncomingWidth / mIncomingHeight;
		float profileAspect = (float) mProfileWidth / mProfileHeight;		  
			
		// texture 2D vs EXT
		Matrix.translateM(matrix, 0, 0.0f, 0.5f, 0.0f);
	    Matrix.scaleM(matrix, 0, 1.f, -1.f, 1.f);
	    Matrix.translateM(matrix, 0, 0.0f, -0.5f, 0.0f);
	    
	    // rotation for external texture
	    Matrix.translateM(mCameraSTMatrix, 0, 0.5f, 0.5f, 0.0f);
        Matrix.rotateM(mCameraSTMatrix, 0, mAngle, 0.f, 0.f, 1.f);
        Matrix.translateM(mCameraSTMatrix, 0, -0.5f, -0.5f, 0.0f);
        
        // crop image while keeping the ratio
        GlUtil.setVideoCropMatrix(matrix, mIncomingWidth, mIncomingHeight, mAngle);
		// Scales one axis around the centre to crop: a 720x1280 input (aspect 0.5625) into a
		// 480x480 profile (aspect 1.0) keeps the middle 56.25 percent of the height, and a
		// 1280x720 input keeps the middle 56.25 percent of the width.
		if (viewAspect != profileAspect) {
			if (viewAspect < profileAspect) {
			    Matrix.translateM(matrix, 0, 0.0f, 0.5f, 0.0f);
			    Matrix.scaleM(matrix, 0, 1.f, viewAspect/profileAspect, 1.f);
			    Matrix.translateM(matrix, 0, 0.0f, -0.5f, 0.0f);
			} else {
			    Matrix.translateM(matrix, 0, 0.5f, 0.0f, 0.0f);
			    Matrix.scaleM(matrix, 0, profileAspect/viewAspect, 1.f, 1.f);
			    Matrix.translateM(matrix, 0, -0.5f, 0.0f, 0.0f);		
			}
		}
	}
	
	/**
	 * Clears a 100 by 100 pixel square at the lower left of the bound framebuffer to red.
	 */
	private void drawBox() {
		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
		GLES20.glScissor(0, 0, 100, 100);
		GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
	}
	
	/**
	 * Reads the bound framebuffer at profile size as RGBA, four bytes per pixel, so a 480x480
	 * profile gives 921600 bytes.
	 */
	private void dumpFrame(){
		ByteBuffer byteBuffer = ByteBuffer.allocate(mProfileWidth* mProfileHeight*4);
		GLES20.glReadPixels(0, 0, mProfileWidth, mProfileHeight, 
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
		GlUtil.dumpFrame(byteBuffer, mProfileWidth* mProfileHeight*4, "sdcard/frame.rgba");
	}
}
