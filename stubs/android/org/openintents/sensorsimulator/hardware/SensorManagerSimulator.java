/**
 * Stand-in for the OpenIntents sensor simulator's SensorManagerSimulator: connects to no
 * simulator and passes the device's own orientation, accelerometer and magnetic field readings
 * to legacy SensorListeners.
 */
package org.openintents.sensorsimulator.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SensorManagerSimulator {

	private static final String TAG = SensorManagerSimulator.class.getName();

	/** Legacy sensor bits and the sensor types they stand for, in the same order. */
	private static final int[] LEGACY_SENSORS = { SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_ACCELEROMETER,
			SensorManager.SENSOR_MAGNETIC_FIELD };
	private static final int[] SENSOR_TYPES = { Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD };

	private final SensorManager sensorManager;
	/** For each legacy listener, the device listener registered for each legacy sensor bit. */
	private final Map<SensorListener, Map<Integer, SensorEventListener>> registered = new HashMap<SensorListener, Map<Integer, SensorEventListener>>();

	public SensorManagerSimulator(SensorManager sensorManager) {
		this.sensorManager = sensorManager;
	}

	/** Wraps the device's sensor manager, context.getSystemService(serviceName). */
	public static SensorManagerSimulator getSystemService(Context context, String serviceName) {
		Log.d(TAG, "getSystemService [" + serviceName + "]");
		return new SensorManagerSimulator((SensorManager) context.getSystemService(serviceName));
	}

	/** There is no simulator to reach; the device sensors are used. */
	public void connectSimulator() {
		Log.d(TAG, "connectSimulator [device sensors]");
	}

	/**
	 * Registers the listener for each sensor in the bit mask that the device has. The rate is
	 * passed on as the delay (SensorManager.SENSOR_DELAY_*). Returns true if any was registered.
	 */
	public synchronized boolean registerListener(SensorListener listener, int sensors, int rate) {
		Map<Integer, SensorEventListener> byLegacy = registered.get(listener);
		if (byLegacy == null) {
			byLegacy = new HashMap<Integer, SensorEventListener>();
			registered.put(listener, byLegacy);
		}
		boolean any = false;
		for (int i = 0; i < LEGACY_SENSORS.length; i++) {
			int legacy = LEGACY_SENSORS[i];
			if ((sensors & legacy) == 0)
				continue;
			if (byLegacy.containsKey(legacy)) {
				any = true;
				continue;
			}
			Sensor sensor = sensorManager.getDefaultSensor(SENSOR_TYPES[i]);
			if (sensor == null)
				continue;
			SensorEventListener forward = new LegacyForwarder(listener, legacy, SENSOR_TYPES[i]);
			if (sensorManager.registerListener(forward, sensor, rate)) {
				byLegacy.put(legacy, forward);
				any = true;
			}
		}
		Log.d(TAG, "registerListener [" + sensors + "] registered [" + any + "]");
		return any;
	}

	/** Stops the readings of the sensors in the bit mask for this listener. */
	public synchronized void unregisterListener(SensorListener listener, int sensors) {
		Map<Integer, SensorEventListener> byLegacy = registered.get(listener);
		if (byLegacy == null)
			return;
		for (int legacy : LEGACY_SENSORS) {
			if ((sensors & legacy) == 0)
				continue;
			SensorEventListener forward = byLegacy.remove(legacy);
			if (forward != null)
				sensorManager.unregisterListener(forward);
		}
		if (byLegacy.isEmpty())
			registered.remove(listener);
		Log.d(TAG, "unregisterListener [" + sensors + "]");
	}

	/** Hands each device reading to a legacy listener under its legacy sensor bit. */
	private static class LegacyForwarder implements SensorEventListener {

		private final SensorListener listener;
		private final int legacySensor;
		private final int sensorType;

		LegacyForwarder(SensorListener listener, int legacySensor, int sensorType) {
			this.listener = listener;
			this.legacySensor = legacySensor;
			this.sensorType = sensorType;
		}

		/** Passes on only this sensor's readings: a host may hand every reading to every listener. */
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor == null || event.sensor.getType() == sensorType)
				listener.onSensorChanged(legacySensor, event.values.clone());
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			listener.onAccuracyChanged(legacySensor, accuracy);
		}
	}
}
