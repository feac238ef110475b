/*
 * Declares the player control contract. Initialize receives an Android Context and an
 * MctoPlayerAppInfo, which carries the IMctoPlayerHandler and IMctoPlayerDataListener callbacks
 * along with settings and user info. Movies are described by MctoPlayerMovieParams, audio tracks
 * by MctoPlayerAudioTrackLanguage, and results come back as MctoPlayerVideoInfo and
 * MctoPlayerError objects. Every method except Initialize, SetEnhance, SetEnhanceParam, SnapShot
 * and GetNativePlayerID declares MctoPlayerInvalidException, so callers of the rest must catch or
 * propagate it.
 */
package com.norvabex.player.mctoplayer;

import android.content.Context;

public interface IMctoPlayer {
	/**
	 * Declares no exception, so its boolean result is the only outcome a caller gets back from
	 * setup.
	 */
	boolean Initialize(MctoPlayerAppInfo appinfo, Context context);

	/**
	 * The window is typed as a plain Object paired with an int type, so the signature does not
	 * restrict which kinds of window can be passed.
	 */
	void SetWindow(Object window, int type) throws MctoPlayerInvalidException;
	void SetVideoRect(int x, int y, int w, int h) throws MctoPlayerInvalidException;
	void SetVolume(int left, int right) throws MctoPlayerInvalidException;
	/**
	 * Returns an int and declares no exception, unlike the surrounding setters, which return
	 * nothing and declare MctoPlayerInvalidException.
	 */
	int  SetEnhance(boolean enable, int type, int value);
	void SetEnhanceParam(int value);
	void SetMute(boolean mute) throws MctoPlayerInvalidException;
	void SkipTitleAndTail(boolean skipTitle, boolean skipTail) throws MctoPlayerInvalidException;
	void StartAdaptiveBitStream(int lowestBitStream, int highestBitStream) throws MctoPlayerInvalidException;	
	void SetVideoScale(int scaleId) throws MctoPlayerInvalidException;
	
	/**
	 * PrepareMovie and SetNextMovie take the same MctoPlayerMovieParams type, so one filled-in
	 * object format serves both calls.
	 */
	void PrepareMovie(MctoPlayerMovieParams movieParams) throws MctoPlayerInvalidException;
	void SetNextMovie(MctoPlayerMovieParams movieParams)throws MctoPlayerInvalidException;
	
	void Start() throws MctoPlayerInvalidException;
	void Stop() throws MctoPlayerInvalidException;
	void Pause() throws MctoPlayerInvalidException;
	void Resume() throws MctoPlayerInvalidException;
	void PauseLoad() throws MctoPlayerInvalidException;
	void ResumeLoad() throws MctoPlayerInvalidException;
	void SeekTo(long msec) throws MctoPlayerInvalidException;
	void SwitchAudioStream(MctoPlayerAudioTrackLanguage language) throws MctoPlayerInvalidException;
	void SwitchBitStream(int bitStream) throws MctoPlayerInvalidException;
	void SwitchSubtitle(int language) throws MctoPlayerInvalidException;	
	void Zoom(int delta) throws MctoPlayerInvalidException;
	
	/**
	 * Generic channels that take an int command and a String parameter and return a String, one
	 * for the player and one for ads.
	 */
	String InvokeMctoPlayerCommand(int cmd, String param) throws MctoPlayerInvalidException;
	String InvokeAdCommand(int cmd, String param) throws MctoPlayerInvalidException;
	long GetDuration()throws MctoPlayerInvalidException;
	long GetTime() throws MctoPlayerInvalidException;
	int GetBufferLength() throws MctoPlayerInvalidException;
	int GetState() throws MctoPlayerInvalidException;
	int GetEndStateReason() throws MctoPlayerInvalidException;
	
	MctoPlayerAudioTrackLanguage[] GetAudioTracks() throws MctoPlayerInvalidException;
	/**
	 * Takes an audio track argument, so bitstreams are requested for one
	 * MctoPlayerAudioTrackLanguage at a time, such as an entry from GetAudioTracks.
	 */
	int[] 						GetBitStreams(MctoPlayerAudioTrackLanguage language) throws MctoPlayerInvalidException;
	int[] 						GetSubtitleLanguages() throws MctoPlayerInvalidException;
	int 						GetCurrentSubtitleLanguage() throws MctoPlayerInvalidException;
	MctoPlayerAudioTrackLanguage 	GetCurrentAudioTrack() throws MctoPlayerInvalidException;
	int 						GetCurrentBitStream() throws MctoPlayerInvalidException;
	int				 				GetVideoScale() throws MctoPlayerInvalidException;
	MctoPlayerVideoInfo         GetVideoInfo()throws MctoPlayerInvalidException;
	
	int GetADCountDown() throws MctoPlayerInvalidException;
	
	void Retry() throws MctoPlayerInvalidException;
	
	void SnapShot();
	boolean GetWaiting() throws MctoPlayerInvalidException;
	String GetMovieJSON() throws MctoPlayerInvalidException;
	
	void Release() throws MctoPlayerInvalidException;	
	
	void Sleep() throws MctoPlayerInvalidException;
	void Wakeup() throws MctoPlayerInvalidException;
	/**
	 * Takes the same MctoPlayerUserInfo type that MctoPlayerAppInfo carries into Initialize.
	 */
	void Login(MctoPlayerUserInfo user) throws MctoPlayerInvalidException;
	void Logout() throws MctoPlayerInvalidException;
	long GetNativePlayerID();
	
	MctoPlayerError GetErrorCode() throws MctoPlayerInvalidException;
}
