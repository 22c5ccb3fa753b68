/*
 * Robolectric tests for Main, the entry screen. They cover the instructions overlay on first
 * launch and on the menu key, the static registry of overlays per screen inside XmasDialog, the
 * five-entry invite menu, and how an incoming link becomes an ArActivity start. Each test builds
 * Main through setup(), which runs create, start and resume, and then reads the result from the
 * views or from the next started intent. setUp installs MarkerDefault, so the link test can see
 * Main switch the marker class to Marker.
 */
package org.gc.ar.chb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import org.gc.ar.activity.ArActivity;
import org.gc.ar.drawer.MarkerA;
import org.gc.stub.Device;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EntryScreenTest {

	/**
	 * This invite link must appear in every share text, and it also serves as an incoming link
	 * that has no msgid.
	 */
	private static final String INVITE = "http://www.greetingcards.example/";

	@Before
	public void setUp() {
		Device.setUp();
		MarkerA.setMarkerClass(org.gc.ar.drawer.MarkerDefault.class);
	}

	private static Main main(Intent intent) {
		return Robolectric.buildActivity(Main.class, intent).setup().get();
	}

	/**
	 * The same overlay view holds both the instructions and the dialogs.
	 */
	private static int overlay(Main main) {
		return main.findViewById(R.id.costom_dialog_id).getVisibility();
	}

	@Test
	public void instructionsOnFirstLaunchAndOnMenuKey() {
		Main first = main(null);
		for (int id : new int[] { R.id.send_mail, R.id.main_show_ar, R.id.main_insert })
			assertTrue(first.findViewById(id) instanceof Button);
		assertEquals(View.VISIBLE, overlay(first));
		assertEquals(first.getString(R.string.instructions), ((TextView) first.findViewById(R.id.dialog_text)).getText().toString());

		// A second Main built in the same test shows no instructions, so the first launch is
		// remembered beyond one instance. The menu key brings the instructions back, and onKeyDown
		// returns true to consume the key.
		Main second = main(null);
		assertEquals(View.GONE, overlay(second));
		assertTrue(second.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals(View.VISIBLE, overlay(second));
		assertEquals(second.getString(R.string.instructions), ((TextView) second.findViewById(R.id.dialog_text)).getText().toString());
	}

	@Test
	public void overlayOfAClosedScreenIsDroppedAtTheNextRequest() throws Exception {
		ActivityController<Main> closed = Robolectric.buildActivity(Main.class).setup();
		// The first screen is destroyed before a new Main asks for its overlay. The static
		// instances map, read by reflection, must then hold the open screen and no longer the
		// destroyed one.
		closed.pause().stop().destroy();
		Main open = main(null);
		Field field = XmasDialog.class.getDeclaredField("instances");
		field.setAccessible(true);
		Map<?, ?> dialogs = (Map<?, ?>) field.get(null);
		assertFalse(dialogs.containsKey(closed.get()));
		assertTrue(dialogs.containsKey(open));
	}

	@Test
	public void inviteMenuStartsEachShareIntent() {
		Main main = main(null);
		Intent[] started = new Intent[5];
		String[] titles = { "Email", "Facebook", "Twitter", "Buzz", "Sms" };
		// Clicking an item closes the menu, so each pass opens it again and clicks item i;
		// started[i] then holds that entry's intent, from Email at 0 to Sms at 4.
		for (int i = 0; i < 5; i++) {
			main.findViewById(R.id.send_mail).performClick();
			AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView list = menu.getListView();
			assertEquals(5, list.getAdapter().getCount());
			assertEquals(titles[i], list.getAdapter().getItem(i));
			TextView item = (TextView) list.getAdapter().getView(i, null, list);
			// A luminance below 0.5 means dark text, which stays readable on the light list
			// background.
			assertTrue(item.getText() + " reads dark on the dialog's light list", Color.luminance(item.getCurrentTextColor()) < 0.5f);
			shadowOf(menu).clickOnItem(i);
			started[i] = shadowOf(main).getNextStartedActivity();
		}
		// Email goes through a chooser that wraps an ACTION_SEND carrying the subject and the
		// text.
		assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
		Intent mail = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(main.getString(R.string.email_invite_object), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("www.greetingcards.example"));
		String[] bases = { ShareMenuManager.SHARE_FACEBOOK_BASE_URL, ShareMenuManager.SHARE_TWITTER_BASE_URL, ShareMenuManager.SHARE_BUZZ_BASE_URL };
		// Entries 1 to 3 (Facebook, Twitter, Buzz) open URLs built on the matching
		// ShareMenuManager base. The invite inside them is URL-encoded, hence Uri.decode.
		for (int i = 1; i < 4; i++) {
			assertEquals(Intent.ACTION_VIEW, started[i].getAction());
			assertTrue(started[i].getDataString().startsWith(bases[i - 1]));
			assertTrue(Uri.decode(started[i].getDataString()).contains(INVITE));
		}
		assertEquals(Intent.ACTION_VIEW, started[4].getAction());
		assertEquals("vnd.android-dir/mms-sms", started[4].getType());
		String sms = started[4].getStringExtra("sms_body");
		// The SMS body carries the invite as plain text, with no angle-bracket markup.
		assertTrue(sms, sms.contains(INVITE) && !sms.contains("<") && !sms.contains(">"));
	}

	@Test
	public void sharedLinkOpensItsMessageOtherDataTheDefaultRange() {
		// A shared link with msgid=3 becomes poid=3 in the AR URL and switches the marker class to
		// Marker.
		Main shared = main(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.holiday-notes.example/?msgid=3")));
		Intent ar = shadowOf(shared).getNextStartedActivity();
		assertEquals(ArActivity.class.getName(), ar.getComponent().getClassName());
		assertEquals(Main.BASE_AR_URL + "poid=3", ar.getDataString());
		assertEquals(Marker.class, MarkerA.getMarkerClass());

		Main other = main(new Intent(Intent.ACTION_VIEW, Uri.parse(INVITE)));
		// Any other link falls back to the default range, radius=10000 and start=2000.
		assertEquals(Main.BASE_AR_URL + "radius=10000&start=2000", shadowOf(other).getNextStartedActivity().getDataString());
	}
}
