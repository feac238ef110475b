/*
 * Wraps one android MediaPlayer for a single file path and mirrors its state in mCurrentState and
 * mTargetState. The caller sets the path, calls openVideo with a Surface to build and configure
 * the player, then prepare to load it synchronously and optionally start; start, pause, seekTo and
 * the getters follow. Player callbacks record size, buffering, completion and errors, and info and
 * error events go on to the IVideoPlayer listener. suspend, exit and stopPlayback tear the player
 * down, after which openVideo must run again.
 */
package com.iqiyi.video.mediaplayer;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

@SuppressWarnings("unused")
public class MediaPlayerLogicLayer {
	private String TAG = "MediaPlayerLogicLayer";
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	/**
	 * Actual player state, one of the STATE_ constants; isInPlaybackState gates position queries
	 * and seeks on it.
	 */
	private int mCurrentState = STATE_IDLE;
	/**
	 * State the caller asked for; release(false) keeps it, release(true) resets it to IDLE.
	 */
	private int mTargetState = STATE_IDLE;
	private String mUri; 
	/**
	 * Each instance owns its own player.
	 */
	private MediaPlayer mMediaPlayer = null;
	private int mCurrentBufferPercentage;
	/**
	 * Pending seek in milliseconds, 0 meaning none; stored by seekTo before the player is ready
	 * and applied by prepare.
	 */
	private int mSeekWhenPrepared; 
	private IVideoPlayer mVideoListener;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mDuration;
	private int mId;
	
	public MediaPlayerLogicLayer(IVideoPlayer listener)
	{
		mVideoListener = listener;
		Log.i(TAG, "PlayerGLView");
		mVideoWidth = 0;
		mVideoHeight = 0;
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
	}
	
	public void setId(int id){
		mId = id;
		
	}
	
	public int getId(){
		return mId;
		
	}
	
	public void setVideoPath(String path)
	{
		mUri = path;
	}
	
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
		}
	}
	
	/**
	 * openVideo must have run first, or the player is null. Prepares synchronously; if prepare
	 * throws, the error is reported and the state is set to ERROR.
	 */
	public void prepare(boolean autoStart)
	{
		Log.i(TAG,"prepare"); 
		Log.i(TAG,"mSeekWhenPrepared=" +mSeekWhenPrepared); 
		try{
			mMediaPlayer.prepare();
			// The listener runs before width and height are read, so getWidth and getHeight inside
			// that callback still return the previous values.
			mVideoListener.onVideoPrepared();
			mVideoWidth = mMediaPlayer.getVideoWidth();
			mVideoHeight = mMediaPlayer.getVideoHeight();
		}catch(IllegalStateException e){
			Log.e(TAG,"IllegalStateException:"+e);
			e.printStackTrace();
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}catch(Exception e){
			Log.e(TAG,"Exception:"+e);
			e.printStackTrace();
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		
		// Set before the pending seek so seekTo sees a playback state and seeks instead of storing
		// the position again.
		mCurrentState = STATE_PREPARED;
		if (mSeekWhenPrepared != 0) {
			seekTo(mSeekWhenPrepared);
		}
		if(autoStart){
			mMediaPlayer.start();
			mTargetState = STATE_PLAYING;
		}else{
			// mCurrentState stays PREPARED; start must be called later to play.
			mTargetState = STATE_PREPARING;
		}
	}

	@SuppressLint("NewApi")
	public void openVideo(Surface s) {
		if (mUri == null) {
	    	Log.e(TAG,"please check the uri");
			return;
		}
		// Tears down any earlier player but keeps mTargetState, leaving mCurrentState IDLE until
		// prepare succeeds.
		release(false);
		try
		{
			mMediaPlayer = null;
			mMediaPlayer = new MediaPlayer();
			mDuration = -1;
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);

			mCurrentBufferPercentage = 0;
			// Only IOException and IllegalArgumentException are caught below; any other exception
			// from these calls reaches the caller.
			mMediaPlayer.setDataSource(mUri);
			mMediaPlayer.setSurface(s);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setVolume(1, 1);
		}
		catch (IOException ex)
		{
			Log.e(TAG, "Unable to open content: " + mUri + ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// The new player object is kept here, and the error listener sets both states to ERROR
			// again.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		catch (IllegalArgumentException ex)
		{
			Log.e(TAG, "Unable to open content: " + mUri + ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}
	
	/**
	 * Stops, resets, then releases the player. exit passes true; openVideo and suspend pass false
	 * so the target state survives.
	 */
	private void release(boolean cleartargetstate)
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			if (cleartargetstate)
				mTargetState = STATE_IDLE;
		}
	}
	
	/**
	 * Needs a player from openVideo; when mMediaPlayer is null this and pause throw
	 * NullPointerException.
	 */
	public void start()
	{
		mMediaPlayer.start();
		mCurrentState = STATE_PLAYING;
		mTargetState = STATE_PLAYING;
	}

	public void pause()
	{
		mMediaPlayer.pause();
		mCurrentState = STATE_PAUSED;
		mTargetState = STATE_PAUSED;
	}
	public void setVolume(float vol)
	{
		if(mMediaPlayer != null){
			mMediaPlayer.setVolume(vol, vol);
		}
	}
	public void suspend()
	{
		release(false);
	}
	
	public void exit()
	{
		release(true);
	}
	
	public int getDuration()
	{		
		return mMediaPlayer.getDuration();
	}

	public int getWidth()
	{
		return mVideoWidth;
	}

	public int getHeight()
	{
		return mVideoHeight;
	}
	
	public int getCurrentPosition()
	{
		// Returns 0 when there is no player or it is idle, preparing or in error.
		if(isInPlaybackState())
			return mMediaPlayer.getCurrentPosition();
		else
			return 0;
	}

	/**
	 * Before the player is ready, the position is stored in mSeekWhenPrepared and applied once
	 * the player is prepared.
	 */
	public void seekTo(int pos)
	{
		// seekTo(5000) before prepare stores 5000; prepare later calls seekTo(5000) in the
		// PREPARED state, which seeks and resets the pending value to 0.
		if(isInPlaybackState()){
			mMediaPlayer.seekTo(pos);
			mSeekWhenPrepared = 0;
		}else{
			mSeekWhenPrepared = pos;
		}
		Log.i(TAG,"seekTo");
		Log.i(TAG,"mSeekWhenPrepared=" +mSeekWhenPrepared); 
	}
	
	public boolean isPlaying()
	{
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}
	
	public int getBufferPercentage()
	{
		// Last value from the buffering listener, which openVideo resets to 0; 0 when there is no
		// player.
		if (mMediaPlayer != null)
		{
			return mCurrentBufferPercentage;
		}
		return 0;
	}



	private boolean isInPlaybackState()
	{
		// True only while a player exists and the state is PREPARED, PLAYING, PAUSED or
		// PLAYBACK_COMPLETED.
		return (mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
	}
	
	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
	{
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
		{
			// Reads the size back from the player rather than using the callback arguments.
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
		}
	};

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener()
	{

		public void onPrepared(MediaPlayer mp) {
			Log.i("TAG","onPrepared");
			mCurrentState = STATE_PREPARED;
			mVideoListener.onVideoPrepared();
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();

			int seekToPosition = mSeekWhenPrepared; 

			Log.i(TAG,"video size: " +mVideoWidth +"/"+mVideoHeight);
			Log.i(TAG,"seekToPosition =" +seekToPosition); 

			if (seekToPosition != 0){
				seekTo(seekToPosition);
			}
			if (mVideoWidth > 0 && mVideoHeight > 0)
			{
				start();

			} else
			{
				Log.e(TAG,"bad video size height"+mVideoHeight+"\twidth="+mVideoWidth);
				if (mTargetState == STATE_PLAYING)
				{
					start();
				}
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mp)
		{
			// PLAYBACK_COMPLETED still counts as a playback state, so seekTo and
			// getCurrentPosition keep using the player.
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener()
	{
		public boolean onInfo(MediaPlayer mp, int arg1, int arg2)
		{
			mVideoListener.onVideoInfo(arg1,arg2);
			// Returning false marks the info as not handled here.
			return false;
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener()
	{
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err)
		{
			mVideoListener.onVideoError(framework_err,impl_err);
			Log.e(TAG, "Error: " + framework_err + "," + impl_err);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// Returning true marks the error handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
	{
		public void onBufferingUpdate(MediaPlayer mp, int percent)
		{
			mCurrentBufferPercentage = percent;
		}
	};
}
