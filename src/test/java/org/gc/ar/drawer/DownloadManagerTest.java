/*
 * Checks that DownloadManager moves the query parameters of the download URL into shared state and
 * rebuilds them into the request it sends. An ArShared subclass records the URL given to
 * getHttpGETInputStream and still fetches through super. Traced: radius=2500 and start=500 become
 * "2.5" and "0.5", lat and lng go into curLoc, and poid sets the static DownloadManager.poid. The
 * stored URL keeps none of these parameters, while the request carries them again as lat, lng,
 * radius, start, plus poid. tearDown resets poid because it is static.
 */
package org.gc.ar.drawer;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;

import org.gc.ar.ArShared;
import org.gc.ar.activity.ArActivity;
import org.gc.stub.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	@Before
	public void setUp() {
		MarkerA.setMarkerClass(MarkerDefault.class);
		ArActivity.TEST = false;
		DownloadManager.poid = false;
		Device.setUp();
	}

	@After
	public void tearDown() {
		ArActivity.isDrawing = false;
		DownloadManager.poid = false;
	}

	@Test
	public void urlRangeAndPlaceMoveToTheStateAndBackIntoTheRequest() {
		ArActivity a = Robolectric.buildActivity(ArActivity.class).setup().get();
		// The activity must exist first, since ArActivity.getCtx() supplies the state that is
		// checked.
		Device.run(1500);
		String[] sent = new String[1];
		ArShared ctx = new ArShared(a) {
			@Override
			public InputStream getHttpGETInputStream(String url) throws IOException {
				sent[0] = url;
				return super.getHttpGETInputStream(url);
			}
		};
		ctx.setDownloadUrl("http://m.poiserver.example/poi_xmasballs_ar.php?radius=2500&start=500&lat=42.56&lng=12.64&poid=3");
		new DownloadManager(ctx).run();

		ArShared s = ArActivity.getCtx();
		assertEquals("2.5", s.state.radius);
		assertEquals("0.5", s.state.start);
		assertEquals(42.56, s.curLoc.getLatitude(), 1e-9);
		assertEquals(12.64, s.curLoc.getLongitude(), 1e-9);
		assertTrue(DownloadManager.poid);
		assertFalse(ctx.getDownloadUrl(), ctx.getDownloadUrl().matches(".*(radius|start|lat|lng|poid).*"));
		assertTrue(sent[0], sent[0].contains("poid=3") && sent[0].contains("lat=42.56&lng=12.64&radius=2500&start=500"));
		assertEquals(1, s.state.jLayer.markers.size());
		assertEquals(42.5312, s.state.jLayer.markers.get(0).mGeoLoc.getLatitude(), 1e-9);
	}
}
