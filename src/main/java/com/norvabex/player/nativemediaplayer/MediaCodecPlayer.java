package com.norvabex.player.nativemediaplayer;

/**
 * Holds the surface that the native player's MediaCodec decoder renders into.
 */
public class MediaCodecPlayer {
	private static Object surface;

	public static synchronized void setSurface(Object s) {
		surface = s;
	}
}
