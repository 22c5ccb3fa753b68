/*
 * Search screen whose button builds an AR data URL from Main.BASE_AR_URL and Main.DEFAULT_RANGE.
 * It adds at most one filter parameter, named after the checked radio button and carrying the
 * trimmed text value, then opens the AR view on that URL through Main.startAr.
 */
package org.gc.ar.chb;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Search screen: a filter (sender nick, receiver, zone or none) and a value open the AR view on
 * the matching messages.
 */
public class Search extends Activity {

	private static final String TAG = Search.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.search);

		final EditText value = (EditText) findViewById(R.id.search_value);
		final Activity activity = this;
		Button searchAr = (Button) findViewById(R.id.search_ar);
		searchAr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = Main.BASE_AR_URL + Main.DEFAULT_RANGE;
				// With no radio checked, filter stays null and the URL carries no filter, whatever
				// the text field holds.
				String filter = null;
				// The radios are tested in the order nick, receiver, zone, and the first checked
				// one wins.
				if (((RadioButton) findViewById(R.id.radio_nick)).isChecked()) filter = "nick";
				else if (((RadioButton) findViewById(R.id.radio_receiver)).isChecked()) filter = "receiver";
				else if (((RadioButton) findViewById(R.id.radio_zone)).isChecked()) filter = "zone";
				try {
					if (filter != null) {
						// With nick checked and " Ann B " typed, this adds "&nick=Ann+B": the
						// value is trimmed, then form-encoded as UTF-8.
						url += "&" + filter + "=" + URLEncoder.encode(value.getText().toString().trim(), "UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a standard charset on every Java platform, so this branch is not
					// expected to run. If it did, the URL would go out without the filter.
					Log.e(TAG, "onClick [" + e + "]");
				}
				Log.d(TAG, "onClick url[" + url + "]");
				Main.startAr(activity, url);
			}
		});
	}
}
