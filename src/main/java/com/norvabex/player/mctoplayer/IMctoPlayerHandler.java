/*
 * Callback set held in MctoPlayerAppInfo.handler. It covers state, seek, track, bitstream,
 * subtitle, error, ad, raw-audio and snapshot events, using MctoPlayerAudioTrackLanguage and
 * MctoPlayerError as payload types.
 */
package com.norvabex.player.mctoplayer;

public interface IMctoPlayerHandler {
	public void OnPrepared();
	public void OnWaiting(boolean isWaiting);
	public void OnStart();
	public void OnSeekSuccess(long time);
	/**
	 * Each Changing form carries an int reason that its Changed form lacks; the bitstream pair
	 * below splits the same way.
	 */
	public void OnAudioTrackChanging(MctoPlayerAudioTrackLanguage oldAudio, MctoPlayerAudioTrackLanguage newAudio, int reason);
	public void OnAudioTrackChanged(MctoPlayerAudioTrackLanguage oldAudio, MctoPlayerAudioTrackLanguage newAudio);
	public void OnBitStreamChanging(int oldBs, int newBs, int reason);
	public void OnBitStreamChanged(int oldBs, int newBs);
	public void OnSubtitleLanguageChanged(int newSubtitle);
	public void OnError(MctoPlayerError errorInfo);
	public void OnPlayerStateChanged(int state);
	public void OnTrialWatching(int err, long time, long delay, String ext_info);
	public void OnAdPrepared();
	public void OnVideoRenderAreaChanged(int width, int height, int arX, int arY);

	/**
	 * Raw audio arrives with its byte size, its bitstream, and start and end times as doubles.
	 */
	public void OnGotAudioData(int size, byte[] data, int bitStream, double starttime, double endtime);
	public void OnShowSubtitle(String data);
	public void OnSnapShot(byte[] data, int width, int height, int channel);

	public void OnMctoPlayerCallback(int cmd, String ext_info);
	public void OnLiveStreamCallback(int cmd, String ext_info);
	public void OnAdCallback(int cmd, String ext_info);
	public void OnSendPingback(int type, int ping_num);
}
