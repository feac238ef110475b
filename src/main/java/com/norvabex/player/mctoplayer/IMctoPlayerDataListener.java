/*
 * Single callback delivering typed byte data, with a separate length and a handler string.
 */
package com.norvabex.player.mctoplayer;

public interface IMctoPlayerDataListener {
	
	public void OnGotCommonUserData(int type, byte[] data, int nLength, String handler);
}
