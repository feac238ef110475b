package com.norvabex.player.nativemediaplayer.sensor;

/**
 * One head-tracking sample: the 4x4 rotation matrix of the device, row by row.
 */
public class SensorData {
	public float[] headView = new float[16];
}
