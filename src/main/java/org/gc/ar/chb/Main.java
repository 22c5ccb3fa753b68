/*
 * Home screen: its buttons open the search screen, the model selection for a new message, and a
 * share menu with an invitation text and link. On first launch it shows the instructions once,
 * using a flag kept by PropertiesManager. When started with a data URI it goes straight into the
 * AR view, either for the single message named by a msgid parameter or for the default range. The
 * menu key brings the instructions back.
 */
package org.gc.ar.chb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import org.gc.ar.activity.ArActivity;
import org.gc.ar.drawer.DownloadManager;
import org.gc.ar.drawer.MarkerA;

public class Main extends Activity {
	
	/**
	 * Ends in '?', so callers append query parameters directly with no separator.
	 */
	public final static String BASE_AR_URL = "http://m.poiserver.example/poi_xmasballs_ar.php?";

	/**
	 * Default range of the AR view, in metres.
	 */
	final static String DEFAULT_RANGE = "radius=10000&start=2000";
	
	private final static String TAG=Main.class.getName();
	ShareMenuManager shareMenuManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareMenuManager = new ShareMenuManager(getString(R.string.email_invite_content),this);
		shareMenuManager.setShareObject(getString(R.string.email_invite_object));
		shareMenuManager.setShareUrl("http://www.greetingcards.example/");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
				
		Button showAR = (Button) findViewById(R.id.main_show_ar);
		final Activity main = this;
		showAR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(main, Search.class);
				startActivity(myIntent);
			}
		});
		
		Button insert = (Button) findViewById(R.id.main_insert);
		insert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(main, SelectModel.class);
				startActivity(myIntent);
			}
		});

		Button sendMail = (Button) findViewById(R.id.send_mail);
		
		sendMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareMenuManager.showMenu();
			}
		});
		
		
		PropertiesManager propertiesManager = new PropertiesManager(this);
		boolean readedMessage = propertiesManager.isReaded();
		if(!readedMessage){
					XmasDialog.getInstance(this).showInfoDialog(getString(R.string.instructions));
					propertiesManager.writeReaded();
		}else{
					// Only fetches the dialog instance; after the first run the instructions
					// appear only through the menu key.
					XmasDialog.getInstance(this);
		}
		
		 //if activity was started from a shared message link with a msgid parameter,
		 //start AR for that message, otherwise start AR with the default range
		String dataString = getIntent().getDataString();
		if(dataString!=null&&!dataString.equals("")){
			Log.d(TAG, "onCreate dataString["+dataString+"]");
			String url = "";
			// Matches msgid only as the first query parameter: a link ending in ?msgid=42 gives
			// BASE_AR_URL plus poid=42, while any other data URI falls back to the default range.
			if(dataString.contains("?msgid=")){
				String idStr = DownloadManager.getVarFromUrl(dataString,"msgid");
				url=BASE_AR_URL+"poid="+idStr;
			}else{
				url=BASE_AR_URL+DEFAULT_RANGE;
			}
			startAr(this, url);
		}
	}
	
	static void startAr(Activity activity, String str){
		Intent myIntent = new Intent(activity, ArActivity.class);
		myIntent.setAction(Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse(str));
		// Registers this package's Marker with MarkerA before ArActivity starts.
		MarkerA.setMarkerClass(Marker.class);
		activity.startActivity(myIntent);
	}	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Log.d(TAG,"onKeyDown [show dialog]");
			
			XmasDialog.getInstance(this).showInfoDialog(getString(R.string.instructions));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



}
