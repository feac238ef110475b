package com.norvabex.player.nativemediaplayer;

/**
 * Device white list of the TV platforms (3, 8, 9): the config info handed to the native player
 * and whether a PumaPlayer may be created. Empty and not allowed here.
 */
public class TVWhiteList {
	public static boolean canCreatePumaPlayer = false;

	public static String GetResult() {
		return "";
	}
}
