/*
 * Transcodes an MP4 by playing it through MoviePlayer into a SurfaceTexture, redrawing each
 * decoded frame with GL onto the encoder's input surface, and passing decoded PCM to
 * TranscodeEncoderCore. Along the way the frame is rotated and cropped, given a logo overlay and
 * GPU filters, and its audio can be mixed with a separately decoded track. startTranscode spawns
 * TranscodeThread, which builds the player, encoder and GL state on its own Looper and then serves
 * TranscodeHandler messages. The player's callbacks post video frames and end-of-stream events to
 * that handler. postVideoRender blocks until postVideoEnc signals mVideoSync, so decoding is paced
 * to encoding. Both EOFs, or stopTranscode, quit the looper, after which the thread releases GL.
 */
package com.iqiyi.video.ppq.camcorder;

import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.android.share.opengles.ffmpeg.H264MediaRecoder;
import com.iqiyi.gpufilter.FilterAdjuster;
import com.iqiyi.gpufilter.GpuFilterManager;
import com.iqiyi.video.ppq.gles.EglCore;
import com.iqiyi.video.ppq.gles.FullFrameRect;
import com.iqiyi.video.ppq.gles.GlUtil;
import com.iqiyi.video.ppq.gles.Texture2dProgram;
import com.iqiyi.video.ppq.gles.WindowSurface;

import java.io.File;
import java.io.IOException;

/**
 * onFrameAvailable does nothing; frames are driven by postVideoRender messages instead.
 */
public class HwTranscoder implements SurfaceTexture.OnFrameAvailableListener, MoviePlayer.FrameCallback,
		TranscodeEncoderCore.EncFrameCallback {

	private static final boolean VERBOSE = false;
	private String TAG = "HwTranscoder";

	// 磨皮等级
	private int mBeautyFilterLevel;

	// media play
	private MoviePlayer mVideoPlayer;
	private String mInputFilename, mOutputFilename;
	private TranscodeEncoderCore mVideoEncoder;

	private boolean mRunning;
	private TranscodeThread mTranscodeThread;
	/**
	 * Written on the transcode thread and read by stopTranscode from the caller, hence volatile;
	 * it stays null until prepareCodec succeeds.
	 */
	private volatile TranscodeHandler mHandler;
	private EglCore mEglCore;
	private WindowSurface mEncWindowSurface;
	private SurfaceTexture mDecST;
	/**
	 * mDecRect draws the external decoder texture, mBlitRect overlays the logo, and mFilterRect
	 * draws the filtered result to the encoder surface.
	 */
	private FullFrameRect mDecRect, mBlitRect, mFilterRect, mScaleRect;

	/**
	 * mWidth and mHeight hold the 16-aligned encoder size, and mAngle the rotation in degrees
	 * applied to every frame.
	 */
	private int mWidth, mHeight, mAngle;
	/**
	 * mTotalDuration is in milliseconds, since progress divides microsecond timestamps by
	 * mTotalDuration * 1000.
	 */
	private int mBitrate, mTotalDuration;
	/**
	 * Reused within each frame for two different texture transforms: first rotate-and-crop, then
	 * the Y flip.
	 */
	private float[] mCropMatrix = new float[16];
	private Surface mDecSurface, mEncSurface;
	/**
	 * Every texture except the decoder and logo ones is paired with the framebuffer of the same
	 * prefix below, and all are mWidth x mHeight.
	 */
	private int mDecTextureId, mBlitTextureId, mLogoTextureId, mFiltedTextureId, mScaledTextureId;
	private int mDecFrameBuffer, mBlitFrameBuffer, mFiltedFrameBuffer, mScaledFrameBuffer;
	private final float[] mLogoSTMatrix = new float[16];

	/**
	 * Swapped for 90 and 270 degrees so they describe the input as it appears after rotation.
	 */
	private int mInputWidth, mInputHeight;
	private int mInputSampleRate, mInputAudioChannels;

	/**
	 * The transcode stops only once both flags are set, whichever EOF arrives second.
	 */
	private boolean mEofAudio, mEofVideo;

	private String mFilterA, mFilterB;
	/**
	 * 0 selects only filter B, 1 selects only filter A, and any value in between blends A with B.
	 */
	private float mFilterAPercent;

	private boolean mVideoProcessing;
	private Object mVideoSync = new Object();

	private GpuFilterManager mFilterManager = null;
	private FilterAdjuster.Adjuster mAdjusterA;
	private FilterAdjuster.Adjuster mAdjusterB;
	private String mAppFilesPath;

	private boolean mLogoEnable;

	/**
	 * Native decoder handle from decode_audio_start; 0 means no additional audio is being decoded.
	 */
	private int mAdditionalAudioDec = 0;
	private String mAdditionalAudioPath = null;
	private boolean mNativeAudioOn = true;

	private IVideoProgressListener mProgressListener;

	/**
	 * When set, the logo and filter passes are skipped and the rotated frame goes straight to the
	 * encoder.
	 */
	private boolean mEnableFastTranscode = false;

	/**
	 * Must run before startTranscode, because mAppFilesPath locates logo.png and is given to the
	 * filter manager.
	 */
	public void init(String path) {
		mAppFilesPath = path;
		mFilterA = FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL);
		mFilterB = FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL);
		mFilterAPercent = 1.0f;
		mLogoEnable = false;
	}

	public boolean startTranscode(String srcMp4, String dstMp4, int width,
			int height, int bitrate, int duration, int cameraAngle) {
		int encWidth, encHeight;

		// Rounds the width to the nearest multiple of 16, with ties going up: 540 becomes 548 >> 4
		// = 34, times 16 = 544, while 530 becomes 528.
		encWidth = (width + 8) >> 4 << 4;
		encHeight = height;

		mWidth = encWidth;
		mHeight = encHeight;
		mBitrate = bitrate;
		mTotalDuration = duration;
		mAngle = cameraAngle;

		mEofAudio = mEofVideo = false;
		mVideoProcessing = false;

		mInputFilename = srcMp4;
		mOutputFilename = dstMp4;

		// The additional-audio decoder is started before the thread, so audio data can be
		// requested from the first audio callback.
		if ((mAdditionalAudioPath != null) && (!mAdditionalAudioPath.isEmpty())) {
			mAdditionalAudioDec = H264MediaRecoder
					.decode_audio_start(mAdditionalAudioPath, 1);
		}
		// Cleared so that stopTranscode waits for the new thread's handler rather than using a
		// previous one.
		mHandler = null;
		mTranscodeThread = new TranscodeThread();

		mTranscodeThread.start();
		mRunning = true;

		Log.d(TAG, " HwTranscode version: 1.1.0");
		// Always returns true; failures inside the transcode thread are only logged.
		return true;
	}

	/**
	 * Returns the index of the first track whose MIME type starts with the prefix, or -1 if there
	 * is none.
	 */
	private int selectTrack(MediaExtractor extractor, String mimePrefix) {
		int numTracks = extractor.getTrackCount();
		for (int i = 0; i < numTracks; i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString("mime");
			if (mime.startsWith(mimePrefix)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Same as the other startTranscode, but when isValid is true it first checks the input and
	 * returns false, without starting anything, if it lacks a video or an audio track.
	 */
	public boolean startTranscode(String srcMp4, String dstMp4, int width,
			int height, int bitrate, int duration, int cameraAngle,
			boolean isValid) {

		boolean valid = true;
		int encWidth, encHeight;

		encWidth = (width + 8) >> 4 << 4;
		encHeight = height;

		mWidth = encWidth;
		mHeight = encHeight;
		mBitrate = bitrate;
		mTotalDuration = duration;
		mAngle = cameraAngle;

		mEofAudio = mEofVideo = false;
		mVideoProcessing = false;

		mInputFilename = srcMp4;
		mOutputFilename = dstMp4;

		if (isValid == true) {
			// Require both a video and an audio track in the input.
			MediaExtractor mediaExtractor = new MediaExtractor();
			try {
				mediaExtractor.setDataSource(new File(mInputFilename)
						.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			int trackIndex = selectTrack(mediaExtractor, "video/");
			if (trackIndex < 0) {
				Log.i(TAG, "can't find video track");
				valid = false;
				return valid;
			}
			trackIndex = selectTrack(mediaExtractor, "audio/");
			if (trackIndex < 0) {
				Log.i(TAG, "can't find audio track");
				valid = false;
				return valid;
			}
		}
		if ((mAdditionalAudioPath != null) && (!mAdditionalAudioPath.isEmpty())) {
			mAdditionalAudioDec = H264MediaRecoder
					.decode_audio_start(mAdditionalAudioPath, 1);
		}
		mHandler = null;
		mTranscodeThread = new TranscodeThread();
		mTranscodeThread.start();
		mRunning = true;
		Log.d(TAG, " HwTranscode version: 1.1.0");
		return valid;
	}

	/**
	 * If the thread dies before creating its handler (prepareCodec failed), isAlive ends the wait;
	 * the join is bounded to one second.
	 */
	public void stopTranscode() {
		if (mRunning) {
			while (mHandler == null && mTranscodeThread != null && mTranscodeThread.isAlive()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			if (mHandler != null) {
				mHandler.sendMessage(mHandler
						.obtainMessage(TranscodeHandler.MSG_QUIT));
			}
			if (mTranscodeThread != null) {
				try {
					mTranscodeThread.join(1000);
				} catch (Exception e) {

				}
			}
			// endOfAudio zeroes the handle after stopping the decoder, so this stops it only if
			// that has not happened yet.
			if (mAdditionalAudioDec != 0) {
				H264MediaRecoder.decode_audio_stop(true, mAdditionalAudioDec);
			}
		}
	}

	public void enableFastTranscode() {
		mEnableFastTranscode = true;
	}
	
	/**
	 * Filter fields are read per frame on the transcode thread, so a change made mid-transcode
	 * applies from the next drawn frame.
	 */
	public void setCameraFilter(CameraFilter filter, CameraFilter filterB,
			float percent) {
		mFilterA = FilterUtil.getFilterName(filter);
		mFilterB = FilterUtil.getFilterName(filterB);
		mFilterAPercent = percent;
	}

	public void setCameraFilterWithAdjuster(CameraFilter filter,
			CameraFilter filterB, float percent, FilterAdjuster.Adjuster adjusterA,
			FilterAdjuster.Adjuster adjusterB) {
		mFilterA = FilterUtil.getFilterName(filter);
		mFilterB = FilterUtil.getFilterName(filterB);
		mFilterAPercent = percent;
		mAdjusterA = adjusterA;
		mAdjusterB = adjusterB;
	}

	public void setOnVideoProgressListener(IVideoProgressListener listener) {
		mProgressListener = listener;
	}

	public void setLogo(boolean isOn) {
		mLogoEnable = isOn;
	}

	public void setBeautyFilterLevel(int level) {
		mBeautyFilterLevel = level;
	}

	public void setAdditionalAudio(String path) {
		mAdditionalAudioPath = path;
	}

	public void setNativeAudioOn(boolean isOn) {
		mNativeAudioOn = isOn;
	}

	/**
	 * Created on TranscodeThread after Looper.prepare, so every message runs on the thread that
	 * owns the EGL context.
	 */
	private class TranscodeHandler extends Handler {

		public static final int MSG_VIDEO_FRAME_AVAILABLE = 0;
		public static final int MSG_AUDIO_FRAME_AVAILABLE = 1;
		public static final int MSG_VIDEO_EOF = 2;
		public static final int MSG_AUDIO_EOF = 3;
		public static final int MSG_QUIT = 4;

		@Override
		public void handleMessage(Message inputMessage) {
			super.handleMessage(inputMessage);
			switch (inputMessage.what) {
			case MSG_VIDEO_FRAME_AVAILABLE:
				// Rebuilds the 64-bit pts from arg1 (high word) and arg2 (low word); the mask
				// stops a negative low word from sign-extending, so arg2 = -1 contributes
				// 0xFFFFFFFF.
				handleVideoFrame((((long) inputMessage.arg1 << 32) | ((long) inputMessage.arg2 & 0xFFFFFFFFL)));
				break;
			case MSG_AUDIO_FRAME_AVAILABLE:
				handleAudioFrame((byte[]) (inputMessage.obj), inputMessage.arg1);
				break;
			case MSG_VIDEO_EOF:
				handleVideoEof();
				break;
			case MSG_AUDIO_EOF:
				handleAudioEof();
				break;
			case MSG_QUIT:
				handleQuit();
				break;
			default:
				break;
			}
		}

		private void handleVideoFrame(long pts) {
			// Latches the newest decoded image into mDecTextureId; this needs the EGL context
			// current on this thread.
			mDecST.updateTexImage();
			Matrix.setIdentityM(mCropMatrix, 0);

			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
					mBlitFrameBuffer);

			// Rotates the texture coordinates by -mAngle around the centre (0.5, 0.5) rather than
			// around the corner.
			Matrix.translateM(mCropMatrix, 0, .5f, .5f, 0);
			Matrix.rotateM(mCropMatrix, 0, -mAngle, 0f, 0f, 1f);
			Matrix.translateM(mCropMatrix, 0, -.5f, -.5f, 0);
			setInputCrop(mCropMatrix);

			// Renders the rotated, cropped frame into mBlitTextureId via mBlitFrameBuffer.
			mDecRect.drawFrame(mDecTextureId, mCropMatrix, mWidth, mHeight);

			if (!mEnableFastTranscode) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mScaledFrameBuffer);
				Matrix.setIdentityM(mLogoSTMatrix, 0);
				// With the logo off the overlay is still drawn, but its coordinates are shifted by
				// one full unit in Y.
				if (mLogoEnable == false) {
					Matrix.translateM(mLogoSTMatrix, 0, 0, -1.0f, 0);
				}
				// Output lands in mScaledTextureId, the texture the filter manager was constructed
				// to read.
				mBlitRect.drawFrame(mBlitTextureId, mLogoTextureId,
						GlUtil.IDENTITY_MATRIX, mLogoSTMatrix, mWidth, mHeight);

				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFiltedFrameBuffer);
				// For percent 0 only B's adjuster is used; for 1 only A's; for 0.3 A's is primary
				// and B's secondary.
				mFilterManager
						.setFilterAdjuster(
								mFilterAPercent == 0.0f ? mAdjusterB
										: mAdjusterA,
								(mFilterAPercent != 0.0f && mFilterAPercent != 1.0f) ? mAdjusterB
										: null);
				// Renders into mFiltedFrameBuffer, with B passed as the second filter only for a
				// fractional percent, and 1.0 as the weight when only B is used.
				mFilterManager.getFrame(
						mFilterAPercent == 0.0f ? mFilterB : mFilterA,
						(mFilterAPercent != 0.0f && mFilterAPercent != 1.0f) ? mFilterB
										: "",
						mFilterAPercent == 0.0f ? 1.0f : mFilterAPercent,
						mFiltedFrameBuffer, mBeautyFilterLevel, "");
				// Framebuffer 0 is the encoder's window surface made current in initGL.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

				Matrix.setIdentityM(mCropMatrix, 0);
				// Maps t to 1 - t around the centre, so t = 0.2 samples 0.8, flipping the image
				// vertically.
				Matrix.translateM(mCropMatrix, 0, 0, 0.5f, 0);
				Matrix.scaleM(mCropMatrix, 0, 1.0f, -1.0f, 1.0f); // flip over Y
				Matrix.translateM(mCropMatrix, 0, 0, -0.5f, 0);

				mFilterRect.drawFrame(mFiltedTextureId, mCropMatrix, mWidth, mHeight);
			} else {

				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				Matrix.setIdentityM(mCropMatrix, 0);
				Matrix.translateM(mCropMatrix, 0, 0, 0.5f, 0);
				Matrix.scaleM(mCropMatrix, 0, 1.0f, -1.0f, 1.0f); // flip over Y
				Matrix.translateM(mCropMatrix, 0, 0, -0.5f, 0);
				mFilterRect.drawFrame(mBlitTextureId, mCropMatrix, mWidth, mHeight);
			}

			// Hand the frame's presentation time stamp to the encoder.
			mVideoEncoder.addVideoPts(pts);

			// Submits the drawn frame to the encoder input surface; the timestamp travels
			// separately via addVideoPts.
			mEncWindowSurface.swapBuffers();

			// Example: pts 2,500,000 us with a duration of 10,000 ms gives 0.25; the result is
			// capped at 0.99 so that only handleQuit reports 1.0.
			double progress = (double) pts / (double) (mTotalDuration * 1000);
			if (progress >= 1.0) {
				progress = 0.99;
			}
			if (mProgressListener != null) {
				mProgressListener.onVideoProgress(progress);
			}
		}

		/**
		 * Audio does not pass through the handler; postAudioRender feeds the encoder directly.
		 */
		private void handleAudioFrame(byte[] pcmBuf, int size) {
		}

		private void handleVideoEof() {
			Log.i(TAG, "handleVideoEof");
			mEofVideo = true;
			if (mEofAudio) {
				handleQuit();
			}
		}

		private void handleAudioEof() {
			Log.i(TAG, "handleAudioEof");
			mEofAudio = true;
			if (mEofVideo) {
				handleQuit();
			}
		}

		/**
		 * mRunning makes the shutdown body run once; dataIsDone is polled up to 11 times, 100 ms
		 * apart, before the player and encoder are stopped.
		 */
		private void handleQuit() {
			if (mRunning) {
				mRunning = false;
				Log.d(TAG, "checking hwTrancode.dataIsDone");
				int try_cnt = 0;
				// Wait a bounded time for pending video frames.
				while (!dataIsDone() && try_cnt <= 10) {
					try {
						Thread.sleep(100);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try_cnt++;
				}
				Log.d(TAG, "hwTrancode.dataIsDone");
				mVideoPlayer.stopPlay();
				mVideoEncoder.release();
				// Ending the loop makes Looper.loop return in TranscodeThread.run, which then
				// releases GL on this same thread.
				Looper.myLooper().quit();
			}
			// Reported even when the body was skipped, so listeners always see 1.0 on quit.
			if (mProgressListener != null) {
				mProgressListener.onVideoProgress(1.0f);
			}
			Log.i(TAG, "handleQuit");
		}

	}

	/**
	 * True when there is no handler or no video frame message is still queued.
	 */
	private boolean dataIsDone() {
		boolean done = false;
		if (mHandler != null) {
			done = !mHandler
					.hasMessages(TranscodeHandler.MSG_VIDEO_FRAME_AVAILABLE);
		} else {
			done = true;
		}
		return done;
	}

	/**
	 * If prepareCodec fails, the thread exits with mHandler still null, which stopTranscode
	 * detects through isAlive.
	 */
	private class TranscodeThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			if (!prepareCodec()) {
				return;
			}
			mHandler = new TranscodeHandler();

			// Started only after mHandler exists, because the player's callbacks post to it.
			mVideoPlayer.startPlay();
			Looper.loop();
			releaseGL();
		}
	}

	/**
	 * The EGL context must be current on the encoder surface before any texture, program or
	 * framebuffer below is created, and they all use the encoder size.
	 */
	private Surface initGL(Surface encInputSurface) {
		// Create an EGLContext from encoder Surface, for render YUV frame in surface texture
		mEglCore = new EglCore(null, 1);
		mEncWindowSurface = new WindowSurface(mEglCore, encInputSurface, false);
		mEncWindowSurface.makeCurrent();

		// Create a FullFrameRect for Decoder SurfaceTexture id.
		mDecRect = new FullFrameRect(new Texture2dProgram(
				Texture2dProgram.ProgramType.TEXTURE_EXT));
		// Uses the TEXTURE_EXT program, since a SurfaceTexture produces an external texture.
		mDecTextureId = mDecRect.createTextureObject();
		mDecST = new SurfaceTexture(mDecTextureId);
		mDecST.setOnFrameAvailableListener(this);

		// Create logo Texture id
		if (!mEnableFastTranscode) {
			// Created only when not in fast mode; releaseGL checks the same flag before deleting
			// it.
			mLogoTextureId = GlUtil.genTexture2D(mAppFilesPath + "/logo.png");
		}
		
		// Create decoder Surface, will set to the movie player before start
		Surface decSurface = new Surface(mDecST);

		// Create a program for drawing the decoded frame with the logo overlay
		mBlitRect = new FullFrameRect(new Texture2dProgram(
				Texture2dProgram.ProgramType.TEXTURE_2D_OVERLAY));
		mBlitTextureId = GlUtil.genTexture2D(mWidth, mHeight);
		// The framebuffer has the texture as its colour target, so drawing while it is bound fills
		// that texture.
		mBlitFrameBuffer = GlUtil.genFrameBuffer(mBlitTextureId);

		// Create the target that feeds the filter manager
		mScaleRect = new FullFrameRect(new Texture2dProgram(
				Texture2dProgram.ProgramType.TEXTURE_2D));
		mScaledTextureId = GlUtil.genTexture2D(mWidth, mHeight);
		mScaledFrameBuffer = GlUtil.genFrameBuffer(mScaledTextureId);

		// Reads mScaledTextureId as its input for every getFrame call.
		mFilterManager = new GpuFilterManager(mAppFilesPath, mWidth, mHeight,
				mScaledTextureId, 0);

		mFilterRect = new FullFrameRect(new Texture2dProgram(
				Texture2dProgram.ProgramType.TEXTURE_2D));
		mFiltedTextureId = GlUtil.genTexture2D(mWidth, mHeight);
		mFiltedFrameBuffer= GlUtil.genFrameBuffer(mFiltedTextureId);

		return decSurface;
	}

	/**
	 * Runs on the transcode thread after the looper quits, while the EGL context is still current.
	 */
	private void releaseGL() {
		if (!mEnableFastTranscode) {
			GlUtil.deleteTexture2D(mLogoTextureId);
		}
		mFilterRect.release(true);
		GlUtil.deleteTexture2D(mFiltedTextureId);
		GlUtil.deleteFrameBuffer(mFiltedFrameBuffer);

		mScaleRect.release(true);
		GlUtil.deleteTexture2D(mScaledTextureId);
		GlUtil.deleteFrameBuffer(mScaledFrameBuffer);

		mBlitRect.release(true);
		GlUtil.deleteTexture2D(mBlitTextureId);
		GlUtil.deleteFrameBuffer(mBlitFrameBuffer);

		mDecRect.release(true);
		GlUtil.deleteTexture2D(mDecTextureId);
		mDecST.release();
		mEncWindowSurface.release();
		mEglCore.release();

		if (mFilterManager != null) {
			mFilterManager.release(true);
		}
		Log.i(TAG, "releaseGL end");
	}

	/**
	 * The player is opened first to learn the input size and audio format, then the encoder is
	 * built, then GL on its input surface, and finally the decoder surface is handed to the
	 * player.
	 */
	private boolean prepareCodec() {

		mVideoPlayer = null;
		try {
			mVideoPlayer = new MoviePlayer(new File(mInputFilename), null,
					this, false, mTotalDuration);
		} catch (IOException ioe) {
			Log.e(TAG, "Unable to play movie", ioe);
			if (mDecSurface != null) {
				mDecSurface.release();
			}

			return false;
		}

		// The decoder reports unrotated dimensions, so they are swapped for 90 and 270 degrees to
		// match the rotated frame.
		if (mAngle == 90 || mAngle == 270) {
			mInputHeight = mVideoPlayer.getVideoWidth();
			mInputWidth = mVideoPlayer.getVideoHeight();
		} else {
			mInputWidth = mVideoPlayer.getVideoWidth();
			mInputHeight = mVideoPlayer.getVideoHeight();
		}

		mInputAudioChannels = mVideoPlayer.getAudioChannel();
		mInputSampleRate = mVideoPlayer.getAudioSampleRate();

		File outputFile = new File(mOutputFilename);

		AudioRecorder.AudioConfig aConfig = new AudioRecorder.AudioConfig();
		// Output audio is always stereo at the input's sample rate; postAudioRender converts mono
		// input to stereo.
		aConfig.mChannelCfg = AudioFormat.CHANNEL_IN_STEREO;
		aConfig.mSamplerRate = mInputSampleRate;
		aConfig.mMinBufSize = 64 * 1024;

		try {
			mVideoEncoder = new TranscodeEncoderCore(mWidth, mHeight, mBitrate,
					aConfig, outputFile, null, null, this);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		mEncSurface = mVideoEncoder.getInputSurface();
		mDecSurface = initGL(mEncSurface);
		mVideoPlayer.setSurface(mDecSurface);
		return true;
	}

	/**
	 * Centre-crops the input to the output aspect: 720x1280 (0.5625) into 544x960 (0.5667) takes
	 * the top-and-bottom branch, scaling Y by about 0.993.
	 */
	private void setInputCrop(float[] mtx) {
		float aspectIn, aspectOut;

		aspectIn = (float) mInputWidth / mInputHeight;
		aspectOut = (float) mWidth / mHeight;
		GlUtil.setVideoCropMatrix(mtx, mInputWidth, mInputHeight, mAngle);

		// The comparison is exact, so even a tiny aspect difference causes a crop.
		if (aspectIn != aspectOut) {
			if (aspectIn < aspectOut) {
				// crop top and bottom
				Matrix.translateM(mtx, 0, 0, 0.5f, 0);
				Matrix.scaleM(mtx, 0, 1.0f, aspectIn / aspectOut, 1.0f);
				Matrix.translateM(mtx, 0, 0, -0.5f, 0);
			} else {
				// crop left and right
				Matrix.translateM(mtx, 0, 0.5f, 0, 0);
				Matrix.scaleM(mtx, 0, aspectOut / aspectIn, 1.0f, 1.0f);
				Matrix.translateM(mtx, 0, -0.5f, 0, 0);
			}

		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
	}

	@Override
	public void preRender(long presentationTimeUsec) {
	}

	/**
	 * Runs only while mRunning; posts the frame, then blocks for up to 1000 ms until postVideoEnc
	 * notifies, so at most about one frame is in flight.
	 */
	@Override
	public void postVideoRender(long presentationTimeUsec) {
		if (mRunning) {
			mHandler.sendMessage(mHandler.obtainMessage(
					TranscodeHandler.MSG_VIDEO_FRAME_AVAILABLE,
					(int) (presentationTimeUsec >> 32),
					(int) presentationTimeUsec));
			synchronized (mVideoSync) {
				try {
					mVideoProcessing = true;
					mVideoSync.wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mVideoProcessing = false;
		}
	}

	/**
	 * Samples are 16-bit little-endian; mono input of size bytes becomes size * 2 bytes of stereo,
	 * with each sample written to both channels.
	 */
	@Override
	public void postAudioRender(byte[] pcmBuf, int size,
			long presentationTimeUsec) {
		Log.i(TAG, "postAudioRender " + presentationTimeUsec / 1000);
		if (mInputAudioChannels == 1) {
			byte[] tmp_pcmBuf = new byte[size * 2];
			// With no additional audio and native audio off, the zero-filled buffer is sent,
			// giving silence.
			if (mAdditionalAudioDec == 0) { // mix local audio
				if (mNativeAudioOn) { // local audio on
					for (int i = 0; i < size / 2; i++) {
						tmp_pcmBuf[4 * i] = tmp_pcmBuf[4 * i + 2] = pcmBuf[2 * i];
						tmp_pcmBuf[4 * i + 1] = tmp_pcmBuf[4 * i + 3] = pcmBuf[2 * i + 1];
					}
				}
			} else { // mix local audio and acc
				byte[] acc_pcmBuf = new byte[size];
				int ret;
				// Polls the native decoder every 100 ms until it returns data, blocking this
				// callback meanwhile.
				while (true) { // wait
					ret = H264MediaRecoder.get_audio_data(size, acc_pcmBuf,
							mAdditionalAudioDec);
					if (ret != 0) {
						break;
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (!mNativeAudioOn) {
					for (int i = 0; i < size / 2; i++) {
						tmp_pcmBuf[4 * i] = tmp_pcmBuf[4 * i + 2] = acc_pcmBuf[2 * i];
						tmp_pcmBuf[4 * i + 1] = tmp_pcmBuf[4 * i + 3] = acc_pcmBuf[2 * i + 1];
					}
				} else {
					byte lpcm, rpcm;
					for (int i = 0; i < size / 2; i++) {
						// Mixes by halving and adding each 16-bit little-endian sample, so no sum
						// can exceed the sample range.
						int mix = (((short) ((acc_pcmBuf[2 * i] & 0xFF) | (acc_pcmBuf[2 * i + 1] << 8))) >> 1)
								+ (((short) ((pcmBuf[2 * i] & 0xFF) | (pcmBuf[2 * i + 1] << 8))) >> 1);
						// lpcm and rpcm are the low and high bytes of one mixed sample, and both
						// are written to the left and right slots; for example, -1000 (0xFC18)
						// gives 0x18 and 0xFC.
						lpcm = (byte) mix;
						tmp_pcmBuf[4 * i] = tmp_pcmBuf[4 * i + 2] = lpcm;
						rpcm = (byte) (mix >> 8);
						tmp_pcmBuf[4 * i + 1] = tmp_pcmBuf[4 * i + 3] = rpcm;
					}
				}
			}
			mVideoEncoder.fillAudioBuf(tmp_pcmBuf, size * 2,
					presentationTimeUsec);
		} else if (mAdditionalAudioDec == 0 && mNativeAudioOn) {
			mVideoEncoder.fillAudioBuf(pcmBuf, size, presentationTimeUsec);
		} else {
			// Stereo input keeps its layout; the additional audio is read as mono, as above, one
			// sample per frame for both channels; without it and native audio the frames are silent.
			byte[] tmp_pcmBuf = new byte[size];
			// Half of size because the additional audio is read as mono: one sample per stereo
			// frame.
			byte[] acc_pcmBuf = new byte[size / 2];
			while (mAdditionalAudioDec != 0 && H264MediaRecoder.get_audio_data(size / 2,
					acc_pcmBuf, mAdditionalAudioDec) == 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// i / 2 * 2 is the byte offset of mono sample i / 2, so stereo samples 2 and 3 both
			// read acc bytes 2 and 3.
			for (int i = 0; i < size / 2; i++) {
				int acc = (short) ((acc_pcmBuf[i / 2 * 2] & 0xFF) | (acc_pcmBuf[i / 2 * 2 + 1] << 8));
				int mix = mNativeAudioOn ? (acc >> 1)
						+ (((short) ((pcmBuf[2 * i] & 0xFF) | (pcmBuf[2 * i + 1] << 8))) >> 1) : acc;
				tmp_pcmBuf[2 * i] = (byte) mix;
				tmp_pcmBuf[2 * i + 1] = (byte) (mix >> 8);
			}
			mVideoEncoder.fillAudioBuf(tmp_pcmBuf, size, presentationTimeUsec);
		}
	}

	/**
	 * Wakes postVideoRender once the encoder has taken a video frame.
	 */
	@Override
	public void postVideoEnc(long presentationTimeUsec) {
		synchronized (mVideoSync) {
			mVideoSync.notify();
		}
	}

	@Override
	public void postAudioEnc() {
	}

	@Override
	public void endOfVideoEnc() {
	}

	@Override
	public void endOfAudioEnc() {
	}

	/**
	 * mHandler is already set here, because startPlay runs only after the handler is created.
	 */
	@Override
	public void endOfVideo() {
		mHandler.sendMessage(mHandler
				.obtainMessage(TranscodeHandler.MSG_VIDEO_EOF));
	}

	@Override
	public void endOfAudio() {
		mHandler.sendMessage(mHandler
				.obtainMessage(TranscodeHandler.MSG_AUDIO_EOF));
		// Stops the additional-audio decoder as soon as the input audio ends, and clears the
		// handle so that stopTranscode does not stop it again.
		if (mAdditionalAudioDec != 0) {
			H264MediaRecoder.decode_audio_stop(true, mAdditionalAudioDec);
			mAdditionalAudioDec = 0;
		}
	}

}
