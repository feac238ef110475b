/*
 * Parses decimal strings into long or int, returning 0 for null, empty or unparseable input and
 * logging the NumberFormatException, so 0 cannot be told apart from a real zero. For example,
 * "12a" gives 0, and so does "3000000000" for parseInt, because it is out of int range.
 */
package com.velreren.papaqi.utils;

import android.text.TextUtils;

/**
 * 数字相关工具类
 * 
 */
public class NumberUtils {

	
	public static long parseLong(String lString) {
		long l = 0L;
		if (!TextUtils.isEmpty(lString)) {
			try {
				l = Long.parseLong(lString);
			} catch (NumberFormatException e) {
				AppLogger.logDebug("NumberUtils", "NumberFormatException e = ", e.toString());
			}
		}
		return l;
	}

	public static int parseInt(String iString) {
		int i = 0;
		if (!TextUtils.isEmpty(iString)) {
			try {
				i = Integer.parseInt(iString);
			} catch (NumberFormatException e) {
				AppLogger.logDebug("NumberUtils", "NumberFormatException e = ", e.toString());
			}
		}
		return i;
	}
}
