/*
 * Robolectric tests for writing and sending a message. The flow is: pick a model in SelectModel,
 * fill InsertMessage, find a street in SendMessage through its search and context menu, then post
 * to the StubServer. SendMessage keeps the input in static fields (model, image, authorSt,
 * receiverSt, messageSt) that outlive each screen and each test, so setUp clears image and model.
 * The stored message is read back through the same AR URL that the returned link leads to, and its
 * fields are URL-decoded before they are compared. One test sets the StubServer.DOWN system
 * property so the send gets an error page for its answer.
 */
package org.gc.ar.chb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;

import org.gc.stub.Device;
import org.gc.stub.StubServer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WriteMessageTest {

	@Before
	public void setUp() {
		Device.setUp();
		SendMessage.image = null;
		SendMessage.model = 0;
	}

	/**
	 * This checks that the next started intent targets the given screen, then builds that screen
	 * from the same intent so any extras reach it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Every refusal and every result in these screens is reported as the message of the latest
	 * alert dialog.
	 */
	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Fills InsertMessage, chooses Corso Tacito in SendMessage, sends; answers the stored message. */
	private static JSONObject insertAndSend(InsertMessage insert) throws Exception {
		type(insert, R.id.author, "Rudolph");
		type(insert, R.id.message, "Auguri a tutti");
		type(insert, R.id.receiver, "Anna");
		insert.findViewById(R.id.insert_send).performClick();
		SendMessage send = next(insert, SendMessage.class);
		send.findViewById(R.id.send_send).performClick();
		// Sending before any street is chosen is refused with street_empty.
		assertEquals(send.getString(R.string.street_empty), alertMessage());

		type(send, R.id.send_street, "Corso Tacito");
		send.findViewById(R.id.send_search).performClick();
		Device.run(2000);
		// The search results are listed in an alert dialog. Selecting context-menu item 0 takes
		// the first result, "Corso Tacito, Terni...", into the street field.
		ListView results = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertTrue(results.getAdapter().getItem(0).toString().startsWith("Corso Tacito, Terni"));
		send.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(0));
		assertTrue(((EditText) send.findViewById(R.id.send_street)).getText().toString().startsWith("Corso Tacito"));
		send.findViewById(R.id.send_send).performClick();
		Device.run(2000);
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alertMessage().startsWith(send.getString(R.string.message_sended)));
		// The negative button of the confirmation makes SendMessage start Main with a link that
		// carries msgid.
		sent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.run(100);

		Intent link = shadowOf(send).getNextStartedActivity();
		assertEquals(Main.class.getName(), link.getComponent().getClassName());
		// Main turns the new message's id into poid=id, as it does for any shared link.
		String id = link.getData().getQueryParameter("msgid");
		Main main = Robolectric.buildActivity(Main.class, link).setup().get();
		assertEquals(Main.BASE_AR_URL + "poid=" + id, shadowOf(main).getNextStartedActivity().getDataString());

		// The AR URL for that poid answers with a results array whose first entry is the stored
		// message.
		JSONObject stored = new JSONObject(read(Main.BASE_AR_URL + "poid=" + id)).getJSONArray("results").getJSONObject(0);
		// The server keeps the fields URL-encoded, so they are decoded as UTF-8 before comparing.
		assertEquals("Rudolph", URLDecoder.decode(stored.getString("autore"), "UTF-8"));
		assertEquals("Anna", URLDecoder.decode(stored.getString("destinatario"), "UTF-8"));
		assertEquals("Auguri a tutti", URLDecoder.decode(stored.getString("text"), "UTF-8"));
		return stored;
	}

	private static byte[] readBytes(String url) throws Exception {
		// try-with-resources closes the stream; readAllBytes needs Java 9 or later.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static String read(String url) throws Exception {
		return new String(readBytes(url), "UTF-8");
	}

	@Test
	public void writeAndSendBallMessage() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_insert).performClick();
		SelectModel select = next(main, SelectModel.class);
		select.findViewById(R.id.slect_model_3).performClick();
		// The model number is set as soon as it is clicked, before InsertMessage opens.
		assertEquals(3, SendMessage.model);
		InsertMessage insert = next(select, InsertMessage.class);

		type(insert, R.id.author, "Rudolph");
		// A message made only of spaces counts as empty, so the send is refused and no screen
		// starts.
		type(insert, R.id.message, "   ");
		type(insert, R.id.receiver, "Anna");
		insert.findViewById(R.id.insert_send).performClick();
		assertEquals(insert.getString(R.string.all_fields_mandatory), alertMessage());
		assertNull(shadowOf(insert).getNextStartedActivity());

		// The stored modello must equal the model chosen at the start, 3.
		assertEquals(3, insertAndSend(insert).getInt("modello"));
	}

	@Test
	public void photoMessageIsPostedWithItsPicture() throws Exception {
		SelectModel select = Robolectric.buildActivity(SelectModel.class).setup().get();
		select.findViewById(R.id.slect_model_7).performClick();
		Intent capture = shadowOf(select).getNextStartedActivity();
		// This model asks the camera for a picture. The 40x30 bitmap returned in the data extra is
		// encoded into SendMessage.image.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(select).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		byte[] jpeg = SendMessage.image;
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the bitmap was stored as JPEG bytes.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		JSONObject stored = insertAndSend(next(select, InsertMessage.class));
		assertEquals(7, stored.getInt("modello"));
		// The server keeps the picture under the returned image path, and reading it back must
		// give the same bytes.
		assertTrue(Arrays.equals(jpeg, readBytes("http://m.poiserver.example/" + stored.getString("image"))));
	}

	@Test
	public void sendWithAnErrorPageForAnswerIsReportedAndStartsNothing() {
		// These are the statics InsertMessage would fill, so SendMessage can be built on its own.
		SendMessage.authorSt = "Rudolph";
		SendMessage.receiverSt = "Anna";
		SendMessage.messageSt = "Auguri";
		SendMessage send = Robolectric.buildActivity(SendMessage.class).setup().get();
		type(send, R.id.send_street, "Corso Tacito");
		send.findViewById(R.id.send_search).performClick();
		Device.run(2000);
		send.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(0));
		// The property is cleared in finally, so later tests see the server answer normally even
		// if the send throws.
		System.setProperty(StubServer.DOWN, "true");
		try {
			send.findViewById(R.id.send_send).performClick();
			Device.run(2000);
		} finally {
			System.clearProperty(StubServer.DOWN);
		}
		assertEquals(send.getString(R.string.unable_to_send_message), alertMessage());
		// After a failed send, no link to Main is started.
		assertNull(shadowOf(send).getNextStartedActivity());
	}

	@Test
	public void streetSearchWithoutResultIsReported() {
		SendMessage send = Robolectric.buildActivity(SendMessage.class).setup().get();
		// Before any search the context menu has no items, so the long click must not fail.
		send.findViewById(R.id.send_search).performLongClick(); // no results yet: no menu items
		send.findViewById(R.id.send_search).performClick();
		assertEquals(send.getString(R.string.street_empty), alertMessage());
		type(send, R.id.send_street, "Via Inesistente");
		send.findViewById(R.id.send_search).performClick();
		Device.run(2000);
		// A street the geocoder does not know is reported with unable_find_street.
		assertEquals(send.getString(R.string.unable_find_street), alertMessage());
	}
}
