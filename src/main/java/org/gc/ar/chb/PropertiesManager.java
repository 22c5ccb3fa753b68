/*
 * Keeps one flag, whether the instructions have been read, in OptionsStoreManager under the key
 * "readed" as the string "true".
 */
package org.gc.ar.chb;

import android.app.Activity;

import org.gc.near.util.OptionsStoreManager;

/**
 * Remembers whether the instructions have been read.
 */
public class PropertiesManager {

	private static final String READED = "readed";

	OptionsStoreManager optionsStoreManager;

	public PropertiesManager(Activity activity) {
		optionsStoreManager = new OptionsStoreManager(activity);
	}

	public boolean isReaded() {
		// Comparing from the literal makes a missing property, null, read as false.
		return "true".equals(optionsStoreManager.getProperty(READED));
	}

	public void writeReaded() {
		optionsStoreManager.writeProperty(READED, "true");
	}
}
