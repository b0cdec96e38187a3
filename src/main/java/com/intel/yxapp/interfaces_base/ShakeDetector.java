/*
 * A single static instance does the work. create builds it with its listener, start and stop
 * attach it to or detach it from the accelerometer, and onSensorChanged turns readings into
 * shakes.
 */
package com.intel.yxapp.interfaces_base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇: watches the accelerometer and calls OnShake once per shake. After a shake, further
 * movement within SHAKE_INTERVAL ms counts as the same shake. start and stop do nothing before
 * create.
 */
public class ShakeDetector implements SensorEventListener {
	/** 加速度超过重力的倍数 */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.0f;
	private static final long SHAKE_INTERVAL = 1500;

	private static ShakeDetector mInstance;

	private SensorManager mSensorManager;
	private OnShakeListener mListener;
	/**
	 * Starts one interval in the past so the very first shake is accepted: elapsedRealtime minus
	 * -1500 is always at least 1500.
	 */
	private long mLastShakeTime = -SHAKE_INTERVAL;

	private ShakeDetector(Context context, OnShakeListener listener) {
		mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		mListener = listener;
	}

	public static void create(Context context, OnShakeListener listener) {
		// Unregisters the old instance first so it stops receiving readings once it is replaced.
		stop();
		mInstance = new ShakeDetector(context, listener);
	}

	public static void start() {
		if (mInstance != null && mInstance.mSensorManager != null) {
			Sensor sensor = mInstance.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				mInstance.mSensorManager.registerListener(mInstance, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public static void stop() {
		if (mInstance != null && mInstance.mSensorManager != null) {
			mInstance.mSensorManager.unregisterListener(mInstance);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// The magnitude is in units of g, about 1 at rest from gravity alone. A reading of (15,
		// 15, 9.81) m/s² gives about 2.38, which counts as a shake.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			long now = SystemClock.elapsedRealtime();
			// Only accepted shakes move mLastShakeTime, so shaking without a break for 4 s fires
			// at 0, 1.5 and 3 s.
			if (now - mLastShakeTime < SHAKE_INTERVAL) {
				return;
			}
			mLastShakeTime = now;
			if (mListener != null) {
				mListener.OnShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void OnShake();
	}
}
