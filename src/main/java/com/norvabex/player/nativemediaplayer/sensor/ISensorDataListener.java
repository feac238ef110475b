package com.norvabex.player.nativemediaplayer.sensor;

/**
 * Receives head-tracking updates from Sensor.
 */
public interface ISensorDataListener {
	void onSensorDataChanged(SensorData sensorData);
}
