package org.gc.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone's devices under Robolectric: a GPS fix near Terni, an accelerometer and a magnetic
 * sensor; and a wait that lets the main looper and the background downloads run.
 */
public class Device {

	public static final double LAT = 42.5566;
	public static final double LNG = 12.6336;

	public static Sensor accelerometer;
	public static Sensor magnetic;

	/** Starts the stand-in server, puts the sensors on the device and gives a GPS fix. */
	public static void setUp() {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetic);
		fix(LocationManager.GPS_PROVIDER, LAT, LNG);
	}

	/** A new fix of the provider, handed to its listeners and kept as its last known location. */
	public static Location fix(String provider, double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAltitude(300);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(provider, true);
		shadowOf(lm).simulateLocation(location);
		return location;
	}

	/** One accelerometer and one magnetic field reading to every listener. */
	public static void sense(float[] gravity, float[] field) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(field).build());
	}

	/** Runs the main looper for about millis, giving the background threads time too. */
	public static void run(long millis) {
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
