package com.norvabex.player.nativemediaplayer.sensor;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Head tracking for panoramic videos: the rotation vector sensor, turned into SensorData for the
 * listening players. The sensor is registered while at least one player listens.
 */
public class Sensor implements SensorEventListener {
	private static Sensor instance;

	private SensorManager sensorManager;
	private android.hardware.Sensor rotationSensor;
	private final CopyOnWriteArrayList<ISensorDataListener> listeners = new CopyOnWriteArrayList<ISensorDataListener>();

	public static synchronized Sensor getInstance() {
		if (instance == null) {
			instance = new Sensor();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		if (sensorManager == null) {
			sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null) {
				rotationSensor = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ROTATION_VECTOR);
			}
		}
	}

	public synchronized void startListener(ISensorDataListener listener) {
		if (listeners.addIfAbsent(listener) && listeners.size() == 1 && rotationSensor != null) {
			sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public synchronized void stopListener(ISensorDataListener listener) {
		if (listeners.remove(listener) && listeners.isEmpty() && sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public synchronized void Release() {
		if (listeners.isEmpty() && sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		SensorData data = new SensorData();
		SensorManager.getRotationMatrixFromVector(data.headView, event.values);
		for (ISensorDataListener listener : listeners) {
			listener.onSensorDataChanged(data);
		}
	}

	@Override
	public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
	}
}
