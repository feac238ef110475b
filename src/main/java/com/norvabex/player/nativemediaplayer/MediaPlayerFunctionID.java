/*
 * Holds integer IDs naming the media player's functions, in groups of getters, playback and
 * setting controls, geometry, command entry points, session steps and lifecycle. The class has
 * only public static final int constants and no behavior. Across all groups, each value from 5
 * through 55 is used exactly once, plus 1000, so a new ID must not reuse any of these.
 */
package com.norvabex.player.nativemediaplayer;

public class MediaPlayerFunctionID {
	/**
	  Function ID
	 */
	public static final int GetLogoInfo                     = 10;
	/**
	 * Getter IDs are not sorted; GetLogoInfo starts the block at 10, while GetMovieJSON and
	 * GetVideoInfo at its end use 8 and 9.
	 */
	public static final int GetBitStreams                   = 12;
	public static final int GetAudioTracks                  = 13;
	public static final int GetSubtitleLanguages            = 14;
	public static final int GetCurrentSubtitleLanguage      = 15;
	public static final int GetCurrentAudioTrack            = 16;
	public static final int GetCurrentBitStream             = 17;
	public static final int GetDuration                     = 18;
	public static final int GetCurrentTime                  = 19;
	public static final int GetBufferLength                 = 20;
	public static final int GetState                        = 38;
	public static final int GetEndStateReason               = 39;
	public static final int GetErrorCode                    = 42;
	public static final int GetAdCountDown                  = 43;
	public static final int GetWaiting                      = 53;
	public static final int GetMovieJSON                    = 8;
	public static final int GetVideoInfo                    = 9;

	/**
	 * Playback and setting controls. GetVideoScale, at 34, sits in this block despite being a
	 * getter.
	 */
	public static final int SetNextMovie                    = 11;
	public static final int Start                           = 21;
	public static final int Pause                           = 22;
	public static final int Resume                          = 23;
	public static final int Stop                            = 24;
	public static final int ClearSurface                    = 25;
	public static final int StartLoad                       = 46;
	public static final int StopLoad                        = 47;
	public static final int SetNullWindow                   = 48;
	public static final int SetSkipTrailer                  = 31;
	public static final int SetSkipTitles                   = 30;
	public static final int SetMute                         = 32;
	public static final int SetVideoScale                   = 33;
	public static final int GetVideoScale                   = 34;
	public static final int SleepPlayer                     = 44;
	public static final int WakeupPlayer                    = 45;
	public static final int SwitchBitStream                 = 27;
	public static final int SwitchAudioStream               = 28;
	public static final int StartAdaptiveBitStream          = 29;
	public static final int SwitchSubtitle                  = 37;
	public static final int SnapShot                        = 55;
	public static final int InvokeMediaPlayerCommand        = 51;
	//setVolume
	public static final int SetVolume                       = 54;

	/**
	 * Geometry and seeking IDs fill 26, 35 and 36, which lie between values used by the block
	 * above.
	 */
	public static final int SetVideoRect                    = 35;
	public static final int Zoom                            = 36;
	public static final int SeekTo                          = 26;

	/**
	 * The three command entry points take the consecutive values 49, 50 and 51, though
	 * InvokeMediaPlayerCommand is listed in the block above.
	 */
	public static final int InvokeAdCommand                 = 49;
	public static final int InvokePumaPlayerCommand         = 50;

	/**
	 * The lowest IDs in the class, 5 to 7.
	 */
	public static final int Login                           = 5;
	public static final int Logout                          = 6;
	public static final int PrepareMovie                    = 7;

	public static final int Release                         = 40;
	public static final int Retry                           = 41;

	public static final int SetPlayerState                  = 52;

	/**
	 * Stands apart from the 5 to 55 range used by every other constant here.
	 */
	public static final int IsCalledInPlayerThread = 1000;
}
