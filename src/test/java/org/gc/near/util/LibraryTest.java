/*
 * Robolectric tests for the util library against StubServer: DataRetriver geocoding,
 * OptionsStoreManager persistence, CustomDialog bound to the asking activity, and
 * Utils.formatDistanza. setUp starts the server and builds a plain Activity without setup, which
 * is enough to serve as the Context for these classes.
 */
package org.gc.near.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.gc.stub.StubServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private Activity activity;

	@Before
	public void setUp() {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).get();
	}

	@Test
	public void geocoderFindsKnownStreetsAndNothingForUnknownOnes() {
		DataRetriver data = new DataRetriver(activity);
		// A known street gives one result and the coordinates 42.5617 and 12.644. Reverse lookup
		// returns street, town, province and country, with an empty town for Corso Tacito. An
		// unknown street gives an empty array and a null position.
		assertEquals(1, data.getStreets("Corso Tacito").length());
		String[] latLng = data.getLatLong("Corso Tacito");
		assertEquals(42.5617, Double.parseDouble(latLng[0]), 1e-9);
		assertEquals(12.644, Double.parseDouble(latLng[1]), 1e-9);
		assertArrayEquals(new String[] { "Corso Tacito", "", "Terni", "Italia" }, data.getAddressComponents(latLng[0], latLng[1]));
		assertArrayEquals(new String[] { "Via Garibaldi", "Narni", "Terni", "Italia" }, data.getAddressComponents("42.5181", "12.5156"));
		assertEquals(0, data.getStreets("Via Inesistente").length());
		assertNull(data.getLatLong("Via Inesistente"));
	}

	@Test
	public void optionsAreKeptInTheFileUntilDeleted() {
		// One instance writes and a new one reads, so the value has to come from the file.
		// Deletion also reaches the file, since a third instance finds nothing.
		new OptionsStoreManager(activity).writeProperty("radius", "5000");
		OptionsStoreManager options = new OptionsStoreManager(activity);
		assertEquals("5000", options.getProperty("radius"));
		options.deleteProperties();
		assertNull(options.getProperty("radius"));
		assertNull(new OptionsStoreManager(activity).getProperty("radius"));
		assertEquals("each read and write closes the file", 0, openDescriptors(OptionsStoreManager.OPTIONS_FILE));
	}

	/**
	 * This counts this process's open descriptors whose link target ends with the file name, which
	 * works only where /proc exists, as on Linux. A descriptor closed between the listing and the
	 * read throws IOException and is skipped.
	 */
	private static int openDescriptors(String name) {
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().endsWith("/" + name))
					n++;
			} catch (IOException closedMeanwhile) {
			}
		return n;
	}

	@Test
	public void overlayFollowsTheAskingScreenAndAChoiceShowsBothButtons() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog taken for the second activity shows in that activity's views, not the first
		// one's.
		CustomDialog.getInstance(first);
		CustomDialog dialog = CustomDialog.getInstance(second);
		dialog.showInfoDialog("info");
		assertEquals(View.VISIBLE, second.findViewById(R.id.costom_dialog_id).getVisibility());
		// An info dialog hides the no button, while a choice dialog shows it.
		assertEquals(View.GONE, second.findViewById(R.id.dialog_no).getVisibility());
		dialog.ShowChoiseDialog("choice", null);
		assertEquals(View.VISIBLE, second.findViewById(R.id.dialog_no).getVisibility());
	}

	@Test
	public void formatDistanzaGivesMetresTruncatedKmOrMilesCutToOneDecimal() {
		String label = activity.getString(R.string.distanza_geografica) + " ";
		assertEquals(label + "850 " + activity.getString(R.string.metri), Utils.formatDistanza("850", activity));
		// 2700 m gives "2 Km": kilometres are truncated, not rounded to 3. 5000 m is 3.107 miles,
		// cut to 3.1, and 1 m gives 0.0. Text that is not a number gives the not-available string.
		assertEquals(label + "2 Km", Utils.formatDistanza("2700", activity));
		assertEquals(label + "3.1 " + activity.getString(R.string.miglia), Utils.formatDistanza("5000", activity, Utils.MILES));
		assertEquals(label + "0.0 " + activity.getString(R.string.miglia), Utils.formatDistanza("1", activity, Utils.MILES));
		assertEquals(activity.getString(R.string.distanza_non_disponibile), Utils.formatDistanza("n/d", activity));
	}
}
