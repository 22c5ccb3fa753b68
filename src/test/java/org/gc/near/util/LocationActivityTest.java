/*
 * Robolectric tests for LocationActivity, the splash screen. It waits for a position fix, resolves
 * the street and a nearby Poi from StubServer, then starts the next screen. Splash is a minimal
 * subclass: its Poi keeps the first result's title and passes verify only when one was found, and
 * startMain opens Main. setUp clears the static currentStreet, currentLocation and near, which
 * outlive each test. Fixes are injected with Device.fix, and time moves with Device.run or by
 * idling the main looper. If no fix is accepted within 13 to 15 seconds, the overlay opens.
 */
package org.gc.near.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.gc.ar.chb.Main;
import org.gc.stub.Device;
import org.gc.stub.StubServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

	/**
	 * This is the street StubServer returns for the test coordinates; the double space is part of
	 * its answer.
	 */
	private static final String STREET = "Via Mario Angeloni  Terni Italia";

	public static class Splash extends LocationActivity {

		public void setNearPoi() {
			near = new Poi() {
				String title;

				public boolean loadFromJsonObject(JSONObject nearJson) {
					JSONArray results = nearJson.optJSONArray("results");
					// With no results the title stays null, so both methods report failure.
					title = results != null && results.length() > 0 ? results.optJSONObject(0).optString("title") : null;
					return title != null;
				}

				public boolean verify() {
					return title != null;
				}
			};
		}

		public void startMain() {
			startActivity(new Intent(this, Main.class));
		}
	}

	private ActivityController<Splash> controller;
	private Splash splash;

	@Before
	public void setUp() {
		StubServer.start();
		LocationActivity.currentStreet = null;
		LocationActivity.currentLocation = null;
		LocationActivity.near = null;
	}

	private void start() {
		controller = Robolectric.buildActivity(Splash.class).setup();
		splash = controller.get();
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private String dialogText() {
		return ((TextView) splash.findViewById(R.id.dialog_text)).getText().toString();
	}

	private void assertMainStarted() {
		assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void gpsFixInsideNetworkAccuracyLoadsStreetAndNearThenStartsMain() {
		start();
		Device.fix(LocationManager.NETWORK_PROVIDER, 42.5566, 12.6336);
		Device.run(200);
		// This GPS fix lies 0.00003 degrees of latitude, about 3 m, from the network fix. That is
		// inside the network fix's accuracy, so the GPS position is the one kept.
		Device.fix(LocationManager.GPS_PROVIDER, 42.55663, 12.6336);
		Device.run(3000);
		assertEquals(42.55663, LocationActivity.currentLocation.getLatitude(), 1e-9);
		assertEquals(STREET, LocationActivity.currentStreet);
		assertTrue(LocationActivity.near.verify());
		assertMainStarted();
	}

	@Test
	public void gpsFixOutsideNetworkAccuracyIsCachedSoTimeoutOffersTheNetworkFix() {
		start();
		controller.pause();
		// Pausing drops every location request, and resuming registers them again.
		assertFalse(listening());
		controller.resume();
		Device.fix(LocationManager.NETWORK_PROVIDER, 42.5566, 12.6336);
		Device.run(200);
		// This fix lies several kilometres from the network fix, outside its accuracy, so it is
		// not taken. At the timeout the dialog offers the network fix with gps_non_disponibile.
		Device.fix(LocationManager.GPS_PROVIDER, 42.5180, 12.5155);
		idle(14);
		assertNull(LocationActivity.currentLocation);
		assertEquals(splash.getString(R.string.gps_non_disponibile), dialogText());
		controller.pause().resume(); // verified: no more fixes wanted
		assertFalse(listening());
		// Yes accepts the offered network fix, and the street lookup and Main follow from it.
		splash.findViewById(R.id.dialog_yes).performClick();
		Device.run(3000);
		assertEquals(42.5566, LocationActivity.currentLocation.getLatitude(), 1e-9);
		assertEquals(STREET, LocationActivity.currentStreet);
		assertMainStarted();
	}

	/**
	 * This is true while any location request for either provider is registered with the shadow
	 * LocationManager.
	 */
	private static boolean listening() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		return !shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty()
				|| !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
	}

	@Test
	public void backBeforeTheTimeoutEndsTheSearchAndTheSpinnerGoesWithTheScreen() throws Exception {
		start();
		ViewGroup content = splash.findViewById(android.R.id.content);
		// The spinner is the content's second child. Its animator thread keeps running after back
		// and has to end once the screen is destroyed.
		Thread spinner = ((AnimatedGifLight) content.getChildAt(1)).animator;
		// Back is consumed, and even after 15 seconds neither the timeout overlay nor a next
		// screen appears.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle(15);
		assertEquals(View.GONE, splash.findViewById(R.id.costom_dialog_id).getVisibility());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(spinner.isAlive());
		controller.pause().stop().destroy();
		spinner.join(2000);
		assertFalse(spinner.isAlive());
	}

	@Test
	public void noFixShowsPositionNotAvailableAfterTheTimeout() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are off, so no fix can arrive.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		start();
		View overlay = splash.findViewById(R.id.costom_dialog_id);
		// The overlay is still hidden at 13 seconds and shown by 15, with
		// posizione_non_disponibile. Yes then finishes the screen without starting another.
		idle(13);
		assertEquals(View.GONE, overlay.getVisibility());
		idle(2);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(splash.getString(R.string.posizione_non_disponibile), dialogText());
		splash.findViewById(R.id.dialog_yes).performClick();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
