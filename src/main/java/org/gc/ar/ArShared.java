/*
 * Holds the state one AR session shares: the activity, the view's ArState, the last location, the
 * sensor rotation matrix and angles, the HUD size, and the data URL taken from the launching
 * intent. It also offers small HTTP helpers. Callers open a GET stream with getHttpGETInputStream,
 * read it whole as UTF-8 text with getHttpInputString, and close it with returnHttpInputStream, in
 * that order. unescapeHTML turns HTML entities in downloaded text back into characters.
 */
package org.gc.ar;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.gc.ar.activity.ArActivity;
import org.gc.ar.drawer.ArState;
import org.gc.ar.drawer.DownloadManager;

/**
 * Stato condiviso di una sessione AR: posizione, orientamento, dimensioni dell'hud e url dei dati.
 */
public class ArShared {
	private static final String TAG = ArShared.class.getName();

	public ArActivity ctx;
	public ArState state = new ArState();
	public DownloadManager downloadManager;
	public Location curLoc;
	/** matrice di rotazione 4x4 dei sensori */
	public float[] R;
	public float declination;
	public float azimuthRotation;
	public float pitchRotation;
	public float rollRotation;
	public boolean vertical;
	public int width;
	public int height;
	private String downloadUrl;

	public ArShared(ArActivity ctx) {
		this.ctx = ctx;
		// l'url dei dati arriva come data uri dell'intent
		String data = ctx.getIntent().getDataString();
		// An intent with no data leaves the URL empty rather than null, so getDownloadUrl returns
		// null only after setDownloadUrl(null).
		downloadUrl = data != null ? data : "";
		Log.d(TAG, "ArShared downloadUrl[" + downloadUrl + "]");
	}

	public Context getCtx() {
		return ctx;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public InputStream getHttpGETInputStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each wait at most 10 s; a timeout comes out as an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn.getInputStream();
	}

	public String getHttpInputString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Each line gets '\n' back, so any non-empty result ends with a newline even if the
			// input had none, and "\r\n" endings become "\n".
			sb.append(line).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Sostituisce le entita' HTML (&amp;amp; &amp;lt; &amp;#39; ...) con i loro caratteri, a partire
	 * dall'indice from.
	 */
	public String unescapeHTML(String text, int from) {
		// Text before from is copied unchanged, so entities there stay escaped.
		StringBuilder sb = new StringBuilder(text.substring(0, from));
		int i = from;
		while (i < text.length()) {
			int amp = text.indexOf('&', i);
			// When no '&' is left, or no ';' follows it, the loop stops and the remainder is
			// copied as it is.
			int semi = amp < 0 ? -1 : text.indexOf(';', amp);
			if (semi < 0) {
				break;
			}
			sb.append(text, i, amp);
			String entity = text.substring(amp + 1, semi);
			String ch = null;
			if (entity.equals("amp")) ch = "&";
			else if (entity.equals("lt")) ch = "<";
			else if (entity.equals("gt")) ch = ">";
			else if (entity.equals("quot")) ch = "\"";
			else if (entity.equals("apos")) ch = "'";
			else if (entity.equals("nbsp")) ch = " ";
			else if (entity.matches("#[0-9]{1,7}")) ch = codePoint(Integer.parseInt(entity.substring(1)));
			else if (entity.matches("#[xX][0-9a-fA-F]{1,6}")) ch = codePoint(Integer.parseInt(entity.substring(2), 16));
			if (ch == null) {
				// non e' un'entita': il carattere '&' resta com'e'
				sb.append('&');
				// Only the '&' is consumed and scanning resumes right after it. A real entity
				// later in the same span is still found, as in "& c; &egrave; &lt;".
				i = amp + 1;
			} else {
				sb.append(ch);
				i = semi + 1;
			}
		}
		sb.append(text.substring(i));
		return sb.toString();
	}

	/** Il carattere del codice, null se il codice non e' valido (l'entita' resta com'e'). */
	private static String codePoint(int cp) {
		// Values above 0x10FFFF fail this check, so "&#2000000;" and "&#x110000;" come back as
		// written.
		return Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : null;
	}

	public void returnHttpInputStream(InputStream is) throws IOException {
		if (is != null) {
			is.close();
		}
	}
}
