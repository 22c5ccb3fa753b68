/*
 * Robolectric tests for the AR screen that shows greeting messages. Each test starts ArActivity
 * from an intent whose data URL carries the query, lets Device run so the markers arrive, and then
 * reads the markers from the shared state's layer. setUp resets static fields that would otherwise
 * carry from one test to the next, and installs Marker as the marker class before any activity is
 * built. The tests then act on a marker as a user would: select it, draw, or touch its action
 * icon. They check the overlay, share menu or photo dialog that results.
 */
package org.gc.ar.chb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

import min3d.core.Object3dContainer;

import org.gc.ar.activity.ArActivity;
import org.gc.ar.drawer.CloudDrawer;
import org.gc.ar.drawer.DownloadManager;
import org.gc.ar.drawer.DrawerManager;
import org.gc.ar.drawer.MarkerA;
import org.gc.stub.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArMessagesTest {

	@Before
	public void setUp() {
		Device.setUp();
		ArActivity.TEST = false;
		DownloadManager.poid = false;
		if (ArActivity.getCtx() != null) { // else CloudDrawer is not loaded yet: its static init needs an ArActivity
			CloudDrawer.selectedMarker = null;
			CloudDrawer.navigaButtonRect = null;
		}
		// This must be set before ar() builds the activity, because markers() casts every marker
		// in the layer to Marker and would throw ClassCastException on any other class.
		MarkerA.setMarkerClass(Marker.class);
	}

	@After
	public void tearDown() {
		// isDrawing is static, so a value left by this test's activity would otherwise reach the
		// next one.
		ArActivity.isDrawing = false;
	}

	/**
	 * The activity is built from the intent and taken through setup. Device then runs for 3000 so
	 * the background work the activity starts has time to fill the marker layer before a test
	 * reads it.
	 */
	private static ArActivity ar(Intent intent) {
		ArActivity activity = Robolectric.buildActivity(ArActivity.class, intent).setup().get();
		Device.run(3000);
		return activity;
	}

	/** The markers by id, all of them Marker. */
	private static TreeMap<Integer, Marker> markers() {
		TreeMap<Integer, Marker> byId = new TreeMap<Integer, Marker>();
		// The TreeMap orders the ids, so the key-set strings the tests compare against, such as
		// "[1, 3]", come out ascending.
		for (MarkerA m : new ArrayList<MarkerA>(ArActivity.getCtx().state.jLayer.markers))
			byId.put(Integer.valueOf(m.mId), (Marker) m);
		return byId;
	}

	@Test
	public void searchBySenderShowsHisMessages() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_show_ar).performClick();
		// The button does not open the AR screen directly; it opens Search first.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Search.class.getName(), intent.getComponent().getClassName());
		Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
		((RadioButton) search.findViewById(R.id.radio_nick)).setChecked(true);
		((EditText) search.findViewById(R.id.search_value)).setText("Babbo Natale");
		search.findViewById(R.id.search_ar).performClick();

		// With the nick radio checked, Search puts the typed text into the nick query parameter of
		// a URL that starts with Main.BASE_AR_URL.
		intent = shadowOf(search).getNextStartedActivity();
		assertEquals(ArActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getDataString().startsWith(Main.BASE_AR_URL));
		assertEquals("Babbo Natale", intent.getData().getQueryParameter("nick"));
		ar(intent);
		// Only messages 1 and 3 come back for this sender, while the range query in the next test
		// gives 1 to 5.
		assertEquals("[1, 3]", markers().keySet().toString());
	}

	@Test
	public void rangeMessagesAreModelsWithCloudAndMessageOverlay() {
		ArActivity activity = ar(new Intent(Intent.ACTION_VIEW, Uri.parse(Main.BASE_AR_URL + "radius=10000&start=2000")));
		TreeMap<Integer, Marker> markers = markers();
		assertEquals("[1, 2, 3, 4, 5]", markers.keySet().toString());
		// There is one scene child per marker: five markers give five children.
		assertEquals(5, activity.scene.numChildren());
		Marker marker = markers.get(1);
		Object3dContainer model = marker.to3DModel();
		assertTrue(model.numChildren() > 0);
		assertFalse(model.getChildAt(0).vertices().isEmpty());

		// CloudDrawer reads the static selectedMarker while drawing. setUp nulls navigaButtonRect,
		// so the non-null check proves that this draw onto an 800x480 canvas set it.
		CloudDrawer.selectedMarker = marker;
		activity.getdWindow().setCanvas(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		activity.getDrawerManger().draw(activity.getdWindow());
		assertNotNull(CloudDrawer.navigaButtonRect);
		assertTrue(marker.mTitle.contains("Babbo Natale"));
		assertTrue(marker.mText.contains("Giulia") && marker.mText.contains("Terni"));

		// Touching the action icon fills the shared overlay with the message text and shows its
		// second button as the share button.
		marker.OnActionIconTouch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.costom_dialog_id).getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.dialog_text)).getText().toString().contains("Buon Natale Giulia!"));
		View share = activity.findViewById(R.id.dialog_no);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertNull("the share button shows send_share alone", ((ImageButton) share).getDrawable());
		share.performClick();
		// Share opens a list of five entries, the same count as the invite menu in
		// EntryScreenTest.
		assertEquals(5, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
	}

	@Test
	public void photoMarkerOpensPhotoDialog() {
		// poid=5 asks for that single message, which carries a photo.
		ar(new Intent(Intent.ACTION_VIEW, Uri.parse(Main.BASE_AR_URL + "poid=5")));
		Marker marker = markers().get(5);
		CloudDrawer.selectedMarker = marker;
		marker.OnActionIconTouch();
		// the picture comes off the UI thread: meanwhile the loading message shows
		assertTrue(DrawerManager.messages.containsKey("loading"));
		// No dialog exists yet, because the picture is still loading.
		assertNull(ShadowDialog.getLatestDialog());
		// Once Device has run, the loading message is gone and a PhotoDialog shows the text with a
		// decoded background bitmap; its close button hides it.
		Device.run(2000);
		assertFalse(DrawerManager.messages.containsKey("loading"));
		PhotoDialog dialog = (PhotoDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Guarda che albero abbiamo fatto!", ((TextView) dialog.findViewById(R.id.show_photo_text)).getText().toString());
		assertNotNull(((BitmapDrawable) dialog.getInflate().getBackground()).getBitmap());
		dialog.findViewById(R.id.show_foto_close).performClick();
		assertFalse(dialog.isShowing());
	}
}
