/*
 * Robolectric tests of the AR activity, using a simulated device (Device) for location fixes,
 * sensors and time. ar() builds the activity and runs the device for a while. draw() renders one
 * HUD frame into an 800x480 bitmap and counts its circles, and tap() sends a touch. The tests
 * cover the POI browser started by Main, a single HUD thread across pause and resume, sensor
 * rotation and the re-download after a move, the options range reaching the next download, test
 * mode, and scene refresh. setUp and tearDown clear the static state the tests share.
 */
package org.gc.ar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.List;

import org.gc.ar.ArShared;
import org.gc.ar.Main;
import org.gc.ar.R;
import org.gc.ar.Utils;
import org.gc.ar.drawer.ArState;
import org.gc.ar.drawer.CloudDrawer;
import org.gc.ar.drawer.DownloadManager;
import org.gc.ar.drawer.MarkerA;
import org.gc.ar.drawer.MarkerDefault;
import org.gc.ar.drawer.PaintScreen;
import org.gc.ar.view.CameraSurfaceView;
import org.gc.stub.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArActivityTest {

	/**
	 * UP is a gravity reading along the device's y axis. NORTH and EAST are the magnetic readings
	 * sent with it. The tests check that UP with NORTH yields NORTH_R and that EAST changes the
	 * azimuth.
	 */
	static final float[] UP = { 0, 9.8f, 0 }, NORTH = { 0, -20, -30 }, EAST = { 30, -20, 0 };
	// upright, facing north
	static final float[] NORTH_R = { 0, 1, 0, 0, 0, 0, -1, 0, -1, 0, 0, 0, 0, 0, 0, 1 };

	/**
	 * Counts circles to tell how many radar dots were drawn. The radar paints its disc twice,
	 * filled and outlined, and then one dot for each marker within the radius.
	 */
	static class Circles extends PaintScreen {
		int n;

		@Override
		public void paintCircle(float x, float y, float radius) {
			n++;
			super.paintCircle(x, y, radius);
		}
	}

	@Before
	public void setUp() {
		// Markers loaded during a test are MarkerDefault instances, as the first test asserts.
		MarkerA.setMarkerClass(MarkerDefault.class);
		ArActivity.TEST = false;
		// CloudDrawer's static init needs an AR session: touch it only once one has existed
		if (ArActivity.getCtx() != null) {
			CloudDrawer.selectedMarker = null;
			CloudDrawer.navigaButtonRect = null;
		}
		// DownloadManager.poid is static, so it is cleared to keep one test's value out of the
		// next.
		DownloadManager.poid = false;
		Device.setUp();
	}

	@After
	public void tearDown() {
		// These static flags outlive the activity, so they are cleared after every test, even a
		// failed one.
		ArActivity.isDrawing = false;
		ArActivity.TEST = false;
	}

	private static ArActivity ar(Intent intent) {
		ArActivity a = Robolectric.buildActivity(ArActivity.class, intent).setup().get();
		// Running the simulated device here gives the first download time to finish; the POI test
		// finds all 6 markers right after this returns.
		Device.run(2000);
		return a;
	}

	private static Intent poiIntent() {
		// Main starts the AR view itself once set up, and its intent carries the POI data URL.
		return shadowOf(Robolectric.buildActivity(Main.class).setup().get()).getNextStartedActivity();
	}

	private static int draw(ArActivity a, float roll) {
		Circles screen = new Circles();
		screen.setCanvas(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		ArActivity.getCtx().rollRotation = roll;
		a.getDrawerManger().draw(screen);
		return screen.n;
	}

	private static void tap(ArActivity a, float x, float y) {
		// A single ACTION_UP at a point is enough to count as a tap.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void poiBrowserShowsPoisAndNavigatesToTheTappedOne() {
		Intent intent = poiIntent();
		assertTrue(intent.getDataString().contains("lat=42.5567141&lng=12.6336417&radius=3000"));
		ArActivity a = ar(intent);
		List<MarkerA> markers = ArActivity.getCtx().state.jLayer.markers;
		assertEquals(6, markers.size());
		assertTrue(markers.get(5) instanceof MarkerDefault);
		assertEquals(6, a.scene.numChildren());
		// At roll -90 the disc gives 2 circles and each of the 6 markers a dot. With radius "1",
		// only the 4 markers within 1 km are drawn, since the radar skips any marker farther than
		// the radius.
		assertEquals(2 + 6, draw(a, -90));
		ArActivity.getCtx().state.radius = "1";
		assertEquals(2 + 4, draw(a, -90));

		MarkerA m = markers.get(0);
		float[] p = new float[3];
		Utils.getProjectedPoints(m.to3DModel().position(), p);
		// The tap lands 5 px right of and below the marker's projected point, with the projected y
		// flipped against 320.
		tap(a, p[0] + 5, 320 - p[1] + 5);
		assertSame(m, CloudDrawer.selectedMarker);
		String title = m.mTitle;
		// A POI with a null title must still get its navigation button drawn.
		m.mTitle = null; // a POI with no title
		draw(a, -90);
		m.mTitle = title;
		RectF r = CloudDrawer.navigaButtonRect;
		assertNotNull(r);
		tap(a, r.centerX(), r.centerY());
		Intent nav = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		assertEquals("google.navigation:q=" + m.mGeoLoc.getLatitude() + "," + m.mGeoLoc.getLongitude(), nav.getDataString());

		// upright phone: the canvas is turned, and the button answers where it shows
		PaintScreen screen = new PaintScreen();
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		screen.setCanvas(canvas);
		// At roll -30 the view counts as vertical, as the sensor test shows, so the canvas is
		// rotated. Mapping the button's centre through the canvas matrix gives where it appears,
		// and a tap there must start the same navigation.
		ArActivity.getCtx().rollRotation = -30;
		a.getDrawerManger().draw(screen);
		float[] shown = { CloudDrawer.navigaButtonRect.centerX(), CloudDrawer.navigaButtonRect.centerY() };
		canvas.getMatrix().mapPoints(shown);
		tap(a, shown[0], shown[1]);
		assertEquals(nav.getDataString(), shadowOf(a).getNextStartedActivity().getDataString());
	}

	private static int hudThreads() throws InterruptedException {
		Thread.sleep(200); // a stopped HUD thread ends within a frame
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(ArActivity.class.getName() + "$") && frame.getMethodName().equals("run")) {
					n++;
					break;
				}
		return n;
	}

	@Test
	public void oneHudThreadRedrawsWhileTheViewIsShown() throws Exception {
		ArActivity.isDrawing = false;
		assertEquals(0, hudThreads());
		ActivityController<ArActivity> controller = Robolectric.buildActivity(ArActivity.class, new Intent()).setup();
		// Three pause and resume cycles must leave exactly one HUD thread, and a final pause must
		// leave none.
		for (int i = 0; i < 3; i++)
			controller.pause().resume();
		assertEquals(1, hudThreads());
		controller.pause();
		assertEquals(0, hudThreads());
	}

	@Test
	public void sensorsTurnTheViewAndAMoveOver20mDownloadsAgain() {
		ArActivity a = ar(new Intent());
		ArShared s = ArActivity.getCtx();
		Device.sense(UP, NORTH);
		float az = s.azimuthRotation, roll = s.rollRotation;
		assertArrayEquals(NORTH_R, s.R, 1e-4f);
		Device.sense(UP, EAST);
		assertNotEquals(az, s.azimuthRotation, 1);
		// Gravity along x means the phone is turned onto its side, which must change the roll.
		Device.sense(new float[] { 9.8f, 0, 0 }, EAST);
		assertNotEquals(roll, s.rollRotation, 1);

		// 0.001° of latitude is about 111 m, over 20 m, so the fix is taken and a download thread
		// starts. The next fix is only 0.0001° (about 11 m) farther, so curLoc and the thread stay
		// the same.
		Device.fix("gps", Device.LAT + 0.001, Device.LNG);
		Device.run(200);
		assertEquals(Device.LAT + 0.001, s.curLoc.getLatitude(), 1e-9);
		Thread t = a.getDownloadThread();
		assertNotNull(t);
		Device.fix("gps", Device.LAT + 0.0011, Device.LNG);
		Device.run(200);
		assertEquals(Device.LAT + 0.001, s.curLoc.getLatitude(), 1e-9);
		assertSame(t, a.getDownloadThread());

		// At roll -30 the view is vertical and its height is the bitmap's 800 px width. At -60 it
		// is horizontal and the height is 480.
		draw(a, -30);
		assertTrue(s.vertical);
		assertEquals(800, s.height);
		draw(a, -60);
		assertFalse(s.vertical);
		assertEquals(480, s.height);
	}

	@Test
	public void menuOptionsRangeReachesTheNextDownload() {
		ArActivity a = ar(poiIntent());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());

		OptionsActivity o = Robolectric.buildActivity(OptionsActivity.class, next).setup().get();
		SeekBar max = o.findViewById(R.id.distance_seekbar_max), min = o.findViewById(R.id.distance_seekbar_min);
		// Min is dragged to 30 and max to 26, and min ends at 25, held under max.
		drag(o, min, 30);
		drag(o, max, 26);
		assertEquals(25, min.getProgress());
		ArState st = ArActivity.getCtx().state;
		float radius = Float.parseFloat(st.radius), start = Float.parseFloat(st.start);
		// Progress p maps to 3^(p/10)/10 km: 3^2.6/10 ≈ 1.7399 for max at 26, and 3^2.5/10 ≈
		// 1.5588 for min at 25.
		assertEquals(1.7399f, radius, 1e-4);
		assertEquals(1.5588f, start, 1e-4);

		o.findViewById(R.id.optionsOk).performClick();
		next = shadowOf(o).getNextStartedActivity();
		// OK passes the range to the next AR intent in metres, as radius*1000 and start*1000.
		assertTrue(next.getDataString(), next.getDataString().contains("radius=" + radius * 1000 + "&start=" + start * 1000));
		ar(next);
		st = ArActivity.getCtx().state;
		assertEquals(radius, Float.parseFloat(st.radius), 1e-4);
		assertEquals(start, Float.parseFloat(st.start), 1e-4);
		// The new session moves radius and start into its state and keeps them out of its stored
		// URL.
		assertFalse(ArActivity.getCtx().getDownloadUrl().matches(".*(radius|start)=.*"));
		// of the POIs 0.6 to 1.9 km away, only the station lies from start to radius
		assertEquals(1, st.jLayer.markers.size());
		assertEquals("Stazione di Terni", st.jLayer.markers.get(0).mTitle);
	}

	@Test
	public void optionsBarMovedByAKeyIsTakenOnOk() {
		ArActivity a = ar(poiIntent());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		OptionsActivity o = Robolectric.buildActivity(OptionsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		SeekBar max = o.findViewById(R.id.distance_seekbar_max);
		int level = max.getProgress();
		assertTrue(max.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
		int moved = max.getProgress();
		assertTrue(moved < level);
		o.findViewById(R.id.optionsOk).performClick();
		// One step left lowers the progress, and OK applies the same 3^(p/10)/10 km mapping to it.
		assertEquals(Math.pow(3, moved / 10.0) / 10, Float.parseFloat(ArActivity.getCtx().state.radius), 1e-4);
	}

	private static void drag(OptionsActivity o, SeekBar bar, int progress) {
		// Drives the listener through a whole drag: start tracking, change, stop tracking.
		o.myZoomBarOnSeekBarChangeListener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		o.myZoomBarOnSeekBarChangeListener.onStopTrackingTouch(bar);
	}

	@Test
	public void testModeUsesSimulatorFixedPlaceAndStillPicture() {
		ArActivity.TEST = true;
		ArActivity a = ar(new Intent());
		ArShared s = ArActivity.getCtx();
		// In test mode the location comes from a fixed place and no real sensor listener is
		// registered, yet simulated readings still turn the view.
		assertEquals(42.55662, s.curLoc.getLatitude(), 1e-9);
		assertEquals(12.63359, s.curLoc.getLongitude(), 1e-9);
		SensorManager sm = a.getSystemService(SensorManager.class);
		assertFalse(shadowOf(sm).hasListener(a));
		Device.sense(UP, NORTH);
		assertArrayEquals(NORTH_R, s.R, 1e-4f);
		float az = s.azimuthRotation;
		Device.sense(UP, EAST);
		assertNotEquals(az, s.azimuthRotation, 1);

		CameraSurfaceView v = a.findViewById(R.id.surface_camera);
		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The holder draws into the 40x30 bitmap, and a non-zero centre pixel shows a still
		// picture was painted.
		v.surfaceChanged(new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(shot);
			}
		}, 0, 40, 30);
		assertNotEquals(0, shot.getPixel(20, 15));
	}

	@Test
	public void aMoveOver20mReplacesTheSceneObjects() {
		ArActivity a = ar(new Intent());
		Device.fix("gps", Device.LAT + 0.001, Device.LNG);
		Device.run(2500);
		// After a move over 20 m and the download that follows, the scene holds one object per
		// loaded marker.
		assertEquals(ArActivity.getCtx().state.jLayer.markers.size(), a.scene.numChildren());
	}
}
