package com.norvabex.player.nativemediaplayer;

import android.content.Context;

import com.norvabex.player.mctoplayer.MctoPlayerAppInfo;
import com.norvabex.player.mctoplayer.MctoPlayerAudioTrackLanguage;
import com.norvabex.player.mctoplayer.MctoPlayerError;
import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerUserInfo;
import com.norvabex.player.mctoplayer.MctoPlayerVideoInfo;

/**
 * JNI bridge to one native player instance; the native side reads the instance from
 * native_media_player.
 */
public class NativeMediaPlayerBridge {
	private final long native_media_player;

	public NativeMediaPlayerBridge(long nativeMediaPlayer) {
		native_media_player = nativeMediaPlayer;
	}

	public native boolean Initialize(MctoPlayerAppInfo info, Context context);
	public native boolean IsCalledInPlayerThread();
	public native void Login(MctoPlayerUserInfo userinfo);
	public native void Logout();
	public native void PrepareMovie(MctoPlayerMovieParams movieParams);
	public native void SetNextMovie(MctoPlayerMovieParams movieParams);
	public native int[] GetBitStreams(MctoPlayerAudioTrackLanguage lang);
	public native MctoPlayerAudioTrackLanguage[] GetAudioTracks();
	public native int[] GetSubtitleLanguages();
	public native int GetCurrentSubtitleLanguage();
	public native MctoPlayerAudioTrackLanguage GetCurrentAudioTrack();
	public native int GetCurrentBitStream();
	public native long GetDuration();
	public native long GetTime();
	public native int GetBufferLength();
	public native String GetMovieJSON();
	public native MctoPlayerVideoInfo GetVideoInfo();
	public native void Start();
	public native void Pause();
	public native void Resume();
	public native void Stop();
	public native void SeekTo(long position);
	public native void Sleep();
	public native void Wakeup();
	public native void ResumeLoad();
	public native void PauseLoad();
	public native void SwitchBitStream(int streamid);
	public native void SwitchAudioStream(MctoPlayerAudioTrackLanguage lang);
	public native void StartAdaptiveBitStream(int bitStream, int monitorType);
	public native void SkipTitleAndTail(boolean skipTitle, boolean skipTail);
	public native void SetMute(boolean mute);
	public native void SetVolume(int left, int right);
	public native void SetVideoScale(int scale);
	public native int GetVideoScale();
	public native void SetVideoRect(int left, int top, int right, int bottom);
	public native void Zoom(int delta_to_100);
	public native void SwitchSubtitle(int subtitle_index);
	public native int GetEndStateReason();
	public native void Release();
	public native void Retry();
	public native MctoPlayerError GetErrorCode();
	public native int GetADCountDown();
	public native String InvokeAdCommand(int commandCode, String parameter);
	public native String InvokeMctoPlayerCommand(int commandCode, String parameter);
	public native int SetEnhance(boolean is_enable, int saturation, int slevel_0_100);
	public native void SetEnhanceParam(int is_enable_contrast_brightness);
	public native boolean GetWaiting();
	public native int GetState();
	public native void SnapShot();
}
