package org.gc.ar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.gc.ar.activity.ArActivity;

public class Main extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lancia l'activity di visualizzazione di realt aumentata
		Intent ar = new Intent(this, ArActivity.class);
		ar.setAction(Intent.ACTION_VIEW);			
		// Setto la URL dei dati
		String url = "http://m.poi-service.example/nord.poi?citta=milano&lat=42.5567141&lng=12.6336417&radius=3000";
		// ArActivity receives the point source as this intent's data URI; the city, latitude,
		// longitude and search radius travel as query parameters.
		ar.setData(Uri.parse(url));
		startActivity(ar);
	}
}
