/*
 * Splits a player callback flag into a 16-bit state and a higher code, and classifies the state as
 * supported or as an error.
 */
package com.velreren.papaqi.player.core;

/**
 * 播放器回调方法对flags的一些操作封装
 * 
 */
public class PlayerFlags {

	/**
	 * 判断当前flag是否受支持，未受支持的flag都判定为不支持
	 */
	public static boolean isSupportedFlag(int flag) {
		int state = getLowBits(flag);
		if (state == 0 || state == 1 || state == 2 || state == 4 || state == 8
				|| state == 16 || state == 32 || state == 128)
			return true;

		return false;
	}

	/**
	 * 判断当前flag是否是播放错误
	 */
	public static boolean isErrorFlag(int flag) {
		int state = getLowBits(flag);
		int errorCode = getHighBits(flag);

		if (state == 8 || state == 16) {
			return true;
		} else {
			return false;
		}
	}

	public static int getLowBits(int flag) {
		return flag & 0x0000ffff;
	}

	public static int getHighBits(int flag) {
		// Clears the sign bit first, so the result stays in 0 to 32767; 0x00030008 gives 3, with
		// low bits 8.
		return (flag & 0x7fff0000) >> 16;
	}

}
