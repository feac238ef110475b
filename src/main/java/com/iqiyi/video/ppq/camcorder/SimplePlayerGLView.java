/*
 * Video view that plays a movie file through MoviePlayer into a SurfaceTexture made by its
 * renderer, redrawing only when a decoded frame arrives. init must run first, since it creates the
 * lock that startPlay waits on until the renderer reports its surface. Playback progress and the
 * end of the video go to an optional listener as a fraction of the given duration.
 */
package com.iqiyi.video.ppq.camcorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;

public class SimplePlayerGLView extends GLSurfaceView implements 
		MoviePlayer.FrameCallback, MoviePlayer.PlayerFeedback,
		SurfaceTexture.OnFrameAvailableListener, IGLSurfaceCreatedListener 
{
	private static final String TAG = "PlayerGLView";

	private MoviePlayer mPlayer;
	private SimplePlayerSurfaceRenderer mRenderer;
	private String mAppFilesPath;
	private IGLSurfaceCreatedListener mSurfaceCreatedListener;
	private IVideoProgressListener mProgressListener;
	private SurfaceTexture mPreviewST;
	private long mTotalDuration;
	private boolean mLoop;
	private int mAngle; 
	private static TextureMovieEncoder sVideoEncoder = new TextureMovieEncoder();
	private Object mSurfaceObject;
	/**
	 * Set under mSurfaceObject's lock so startPlay can tell whether the surface already exists
	 * before it waits.
	 */
	private boolean mSurfaceCreated;  //must be used together with mSurfaceObject

	public SimplePlayerGLView(Context context) {
		super(context);
		initView();
	}

	public SimplePlayerGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mRenderer = null;
		mSurfaceCreated = false;
	}

	/**
	 * Must be called before startPlay and before the GL thread creates its surface, because both
	 * use mSurfaceObject.
	 */
	public void init(String appFilesPath) {
		this.setEGLContextClientVersion(2);

		mAppFilesPath = appFilesPath;

		mSurfaceObject = new Object();

		mRenderer = new SimplePlayerSurfaceRenderer(this);
		setRenderer(mRenderer);

		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void startPlay(String path, long duration, int angle) {
		Log.i(TAG, "startPlay");
		try {
			synchronized (mSurfaceObject) {
				// Blocks the caller until onGLSurfaceCreatedListener sets mPreviewST; if the
				// surface already exists, it continues at once.
				if (mSurfaceCreated == false) {
					mSurfaceObject.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mTotalDuration = duration;
		mAngle = angle;
		mPreviewST.setOnFrameAvailableListener(this);

		Surface surface = new Surface(mPreviewST);
		mPlayer = null;
		try {
			// On failure the Surface is released here, since no player took it.
			mPlayer = new MoviePlayer(new File(path), surface, this, true, mTotalDuration);
		} catch (IOException ioe) {
			Log.e(TAG, "Unable to play movie", ioe);
			surface.release();
			return;
		}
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
	 * Queues notifyPausing on the GL thread and blocks for at most one second while it frees the
	 * GL objects.
	 */
	public void release() {
		Log.i(TAG, "release");
		this.onPause();
		this.queueEvent(new Runnable() {
			@Override public void run() {				
				mRenderer.notifyPausing();			
			}});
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

	public void setLoopMode(boolean loopMode) {
		mLoop = loopMode;
	}

	public void setOnVideoProgressListener(IVideoProgressListener listener) {
		mProgressListener = listener;
	}

	public void setOnGLSurfaceCreatedListener(IGLSurfaceCreatedListener listener) {
		mSurfaceCreatedListener = listener;
	}

	@Override // FrameCallback
	public void preRender(long presentationTimeMsec) {
	}

	@Override // FrameCallback
	public void postVideoRender(long presentationTimeMsec) {
		// render complete
		double progress = (double)presentationTimeMsec / (mTotalDuration * 1000);
		if (mProgressListener != null) {
			mProgressListener.onVideoProgress(progress);
		}
	}

	@Override // FrameCallback
	public void postAudioRender(byte[] buffer, int size, long presentationTimeMsec) {
	}

	@Override // SurfaceTexture.OnFrameAvailableListener
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Render mode is WHEN_DIRTY, so each decoded frame triggers exactly one draw request.
		requestRender();
	}

	@Override
	public void onGLSurfaceCreatedListener(SurfaceTexture st) {
		mPreviewST = st;
		// Notifies under the lock and sets the flag before the lock is released, so a waiting
		// startPlay sees the SurfaceTexture once it wakes.
		synchronized (mSurfaceObject) {
			mSurfaceObject.notify();
			mSurfaceCreated = true;
		}
		if (mSurfaceCreatedListener != null) {
			mSurfaceCreatedListener.onGLSurfaceCreatedListener(st);
		}		
	}

	@Override  // PlayerFeedback
	public void playbackStopped() {
	}

	@Override // PlayerFeedback
	public void endOfVideo() {
		if (mProgressListener != null) {
			mProgressListener.onVideoProgress(1.0);
		}	
	}

	@Override // PlayerFeedback
	public void endOfAudio() {
	}
}
