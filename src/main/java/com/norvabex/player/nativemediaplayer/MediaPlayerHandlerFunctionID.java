/*
 * Holds integer IDs naming the handler callbacks a media player can raise, such as errors, state
 * changes, stream switches, ads and subtitles. The class has only constants and no behavior.
 * Values run from 1 to 23 with 11 and 22 unused, and each used value appears once, so a new ID
 * must avoid the existing ones.
 */
package com.norvabex.player.nativemediaplayer;

public class MediaPlayerHandlerFunctionID {
	/**
	  Handler Function ID
	 */
	public static final int OnSeekSuccess                    = 1;
	public static final int OnError                          = 2;
	public static final int OnWaiting                        = 3;
	public static final int OnPlayerStateChanged             = 4;
	public static final int OnVideoRenderAreaChanged         = 5;
	public static final int OnBitStreamChanging              = 6;
	public static final int OnBitStreamChanged               = 7;
	public static final int OnTryAndSee                      = 8;
	public static final int OnSubtitle                       = 9;
	public static final int OnStart                          = 10;
	/**
	 * Numbering jumps from 10 to 12 here; 11 is not assigned.
	 */
	public static final int OnSendPingback                   = 12;
	public static final int OnP2PCallback                    = 13;
	public static final int OnAdCallback                     = 14;
	public static final int OnLiveStreamCallback             = 15;
	public static final int OnAudioTrackChanging             = 16;
	public static final int OnAudioTrackChanged              = 17;
	public static final int OnAdPrepared                     = 18;
	public static final int OnPrepared                       = 19;
	public static final int OnSubtitleLanguageChanged        = 20;
	public static final int OnQYPlayerCallback               = 21;
	/**
	 * Numbering jumps from 21 to 23; 22 is not assigned.
	 */
	public static final int OnSubtitleChanged                = 23;

}
