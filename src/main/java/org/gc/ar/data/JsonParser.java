package org.gc.ar.data;

import android.util.Log;

import java.util.ArrayList;

import org.gc.ar.drawer.MarkerA;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Layer of markers read from the downloaded JSON array.
 */
public class JsonParser {
	private static final String TAG = JsonParser.class.getName();

	public ArrayList<MarkerA> markers = new ArrayList<MarkerA>();

	/**
	 * Replaces the markers with one marker per object of the array, of the current marker class.
	 */
	public void load(JSONArray results) throws JSONException {
		ArrayList<MarkerA> loaded = new ArrayList<MarkerA>();
		for (int i = 0; i < results.length(); i++) {
			MarkerA marker = MarkerA.getInstance();
			marker.fromJSONObject(results.getJSONObject(i));
			marker.layer = this;
			loaded.add(marker);
		}
		Log.d(TAG, "load markers[" + loaded.size() + "]");
		markers = loaded;
	}
}
