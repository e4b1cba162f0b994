/*
 * Counts strong accelerometer readings in a one-second window and fires OnShakeListener on the
 * second one; jolts, firstJoltTime and lastShakeTime carry that state between sensor events.
 * Because the constructor already registers, a shake before setOnShakeListener is still counted
 * and starts the pause, but nobody is told.
 */
package com.minotia.logout_.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Listens to the accelerometer from construction on and reports a shake: two jolts stronger than
 * SHAKE_THRESHOLD_GRAVITY within SHAKE_WINDOW_MS. After a shake, jolts are ignored for
 * SHAKE_PAUSE_MS. pause() stops listening, resume() starts again.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.0f;
	private static final int SHAKE_JOLTS = 2;
	private static final long SHAKE_WINDOW_MS = 1000;
	private static final long SHAKE_PAUSE_MS = 1000;

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private OnShakeListener shakeListener;
	private int jolts = 0;
	private long firstJoltTime = 0;
	private long lastShakeTime = 0;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		resume();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		shakeListener = listener;
	}

	public void resume() {
		// With no sensor service or no accelerometer, resume, and so the constructor, only logs;
		// no shake is ever reported.
		if (accelerometer == null) {
			Log.w("ShakeListener", "No accelerometer");
			return;
		}
		// Clearing the count keeps a jolt from before a pause from combining with one after
		// resume.
		jolts = 0;
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		// Magnitude in g: a device at rest reads about 1 from gravity alone, so only readings of 2
		// g or more count as jolts.
		double gForce = Math.sqrt(x * x + y * y + z * z);
		if (gForce < SHAKE_THRESHOLD_GRAVITY) {
			return;
		}

		long now = System.currentTimeMillis();
		if (now - lastShakeTime < SHAKE_PAUSE_MS) {
			return;
		}
		// Example: jolts at 0 ms and 1200 ms; the second is past the 1000 ms window, so counting
		// restarts from it and no shake fires.
		if (jolts == 0 || now - firstJoltTime > SHAKE_WINDOW_MS) {
			jolts = 0;
			firstJoltTime = now;
		}
		jolts++;
		if (jolts >= SHAKE_JOLTS) {
			jolts = 0;
			lastShakeTime = now;
			if (shakeListener != null) {
				shakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
