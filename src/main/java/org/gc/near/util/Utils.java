package org.gc.near.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;

public class Utils {

	public static final String METERS = "meters";
	public static final String MILES = "miles";
	private static final String TAG = Utils.class.getName();
	private static double METERS_FOR_MILES = 1609.344;

	/**
	 * Trasforma la stringa distanza ricevuta in una stringa visualizzabile a
	 * seconda delle prefrenze di distanza utilizzate dall'utente
	 * 
	 * @param distanza
	 *            in metri
	 * @param context
	 *            contesto
	 * @return stringa formattata
	 */
	public static CharSequence formatDistanza(String distanza, Activity context) {
		// Defaults to metric display.
		return formatDistanza(distanza, context, METERS);
	}

	/**
	 * Trasforma la stringa distanza ricevuta in una stringa visualizzabile a
	 * seconda delle prefrenze di distanza utilizzate dall'utente
	 * 
	 * @param distanza
	 *            in metri
	 * @param context
	 *            contesto
	 * @param des indica se la preferenza e' in metri o in miglia
	 * @return stringa formattata
	 */
	public static CharSequence formatDistanza(String distanza,
			Activity context, String des) {

		String toReturn = "";
		try {
			// Any unit other than METERS is treated as miles.
			if (des.equals(METERS)) {
				toReturn = context.getString(R.string.distanza_geografica);
				Log.d(TAG, "formatDistanza distanza formattata[" + toReturn
						+ "]");
				float distanzaF = Float.parseFloat(distanza);
				distanzaF = distanzaF / 1000;
				// Under one kilometre the value is shown in whole metres (850 gives "850"); from 1
				// km up it is truncated to whole kilometres, so 2700 gives "2 Km".
				if (distanzaF < 1) { // in metri
					toReturn += " " + ((int) (distanzaF * 1000)) + " "
							+ context.getString(R.string.metri);
				} else { // in km
					toReturn += " " + ((int) distanzaF) + " Km";
				}
			} else { // miglia
				toReturn = context.getString(R.string.distanza_geografica);
				Log.d(TAG, "formatDistanza distanza formattata[" + toReturn
						+ "]");
				float distanzaF = Float.parseFloat(distanza);
				distanzaF = (float) (distanzaF / METERS_FOR_MILES);
				String distanceSt = java.math.BigDecimal.valueOf(distanzaF).toPlainString();
				int poitIdx = distanceSt.indexOf(".");
				if (poitIdx != -1) {
					// Cuts the text to one decimal digit without rounding, so 5000 m gives 3.1068
					// miles, shown as "3.1".
					distanceSt = distanceSt.substring(0, poitIdx + 2);
				}
				toReturn += " " + distanceSt + " "
						+ context.getString(R.string.miglia);
			}
		} catch (NumberFormatException e) {
			// A non-numeric distance string shows the "not available" text instead of a number.
			toReturn = context.getString(R.string.distanza_non_disponibile);
		}

		return toReturn;
	}

	/**
	 * Trasforma i dip in pixels
	 * 
	 * @param dip
	 *            da convertire
	 * @param context
	 * @return pixels
	 */
	public static float dipToPx(int dip, Activity context) {

		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				r.getDisplayMetrics());

		return px;
	}

}
