/*
 * Keeps one session id and one request id in static fields, each replaced only when its generate
 * method hashes the device id, the current milliseconds and a random int through Md5Utils.md5; the
 * getters return the last generated value.
 */
package com.velreren.papaqi.statistics.b;

import com.velreren.papaqi.utils.DeviceInfo;
import com.velreren.papaqi.utils.Md5Utils;

import java.util.Random;

public class IdGenerator {
	private static String mSessionId = "";
	private static String mRequstId = "";

	public static void generateSessionId() {
		mSessionId = Md5Utils.md5(DeviceInfo.getDeviceId() + System.currentTimeMillis() + nextRandom());
	}

	public static String getSessionId() {
		return mSessionId;
	}

	public static void generateRequestId() {
		mRequstId = Md5Utils.md5(DeviceInfo.getDeviceId() + System.currentTimeMillis() + nextRandom());
	}

	public static String getRequestId() {
		return mRequstId;
	}

	public static int nextRandom() {

		Random rd = new Random();
		return rd.nextInt();
	}
}
