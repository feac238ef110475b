/*
 * Playback event callbacks; MediaPlayerLogicLayer forwards its prepared, info and error events to
 * a listener of this type.
 */
package com.iqiyi.video.mediaplayer;

public interface IVideoPlayer {

	public void onBufferingUpdate(int percent);

	public void onVideoCompleted();

	public void onVideoError(int what, int extra);

	public void onVideoInfo(int what, int extra);

	public void onVideoPrepared();

	public void onVideoSizeChanged(int width, int height);
}
