/*
 * The activity lets the user pick a place and post a message for it to a server, then offers to
 * share a link and opens the AR view. The search button fetches matching streets in the background
 * into streets. The search button's context menu lists them, and addresses maps each menu item id
 * to its parts and coordinates. Choosing an item sets currentLocation, citta and currentStreet,
 * which the send button's background task reads with the static message fields to post the
 * message. The server's reply becomes newPoid. The location-listener methods offer a second route:
 * take a network fix, then try GPS, choose the best fix and reverse-geocode it.
 */
package org.gc.ar.chb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.HashMap;

import org.gc.ar.drawer.MarkerA;
import org.gc.near.util.CustomDialog;
import org.gc.near.util.DataRetriver;
import org.gc.near.util.Variables;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendMessage extends Activity implements LocationListener{
	
	private static final String TAG = SendMessage.class.getName();

	/**
	 * These static fields are shared by every instance and hold the message being sent;
	 * sendMessage reads them, and the multipart path clears image after uploading.
	 */
	static String 	authorSt;
	static String 	messageSt;
	static String 	receiverSt;
	/**
	 * A model of 7, together with a non-null image, selects the multipart upload in sendMessage.
	 */
	static int	 	model;
	static byte[] 	image;
	
	/**
	 * It is read only by the elapsed-seconds log in onLocationChanged.
	 */
	long startTime = 0;
	
	EditText  editText;  
	Activity activity;
	AlertDialog alert;
	ProgressDialog dialog;
	/**
	 * Results of the last street search; onCreateContextMenu reads them each time the menu opens.
	 */
	JSONArray streets;
	TextView here;
	TextView infoText;
	ImageButton search;
	CustomDialog customDialog;
	/**
	 * Set by a menu choice or by reverse geocoding; the GET path in sendMessage sends it empty
	 * while it is null.
	 */
	private String citta;
	
	/**
	 * Stays null until a street is chosen or a fix is taken, and the send button refuses to send
	 * while it is null.
	 */
	private Location currentLocation = null;
	private String currentStreet;
	/**
	 * Server id of the posted message; it goes into the share and AR links.
	 */
	private int newPoid 			= 0;
	/**
	 * Set once the share menu is shown, so the next onResume opens the AR view and finishes this
	 * activity.
	 */
	private boolean openAr 			= false;
	
	protected LocationManager myLocationManager;
	
    /**
     * Maps a menu item id to {street, zone, city, state, lat, lng}; each menu build overwrites the
     * entries by index.
     */
    HashMap<Integer, String[]> addresses = new HashMap<Integer, String[]>();

	private float locationsDistance;

	/**
	 * Last GPS fix accepted by the listener, and last network fix it received; verifyLocation and
	 * verifyGpsNotCached both consult them.
	 */
	Location gpsLocation;
	Location networkLocation;

	boolean findedLocation = false;
	
	final Object locatioLock = new Object();
	
	boolean verified = false;
	int tryCount = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.send);
		
		activity = this;
		editText = (EditText)  findViewById(R.id.send_street);
		
		// One alert is reused for every error; callers set its message before each show.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {		        	   
		        	   dialog.dismiss();
		           }
		       });
		alert = builder.create();	
		
		Button send = (Button)  findViewById(R.id.send_send);
		// The listeners and tasks below use this reference, since this inside them names the inner
		// object.
		final SendMessage message = this;
		
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (currentLocation != null){
					new AsyncTask<Object, Integer, Integer>() {          
						@Override
				        protected void onPreExecute() {
							// The dialog field is shared with the other tasks, and whichever
							// started last owns it.
							dialog = ProgressDialog.show(message, "", getString(R.string.sending_message), true);				            
				        }
				 
				        @Override
				        protected Integer doInBackground(Object... params) {
				        	// The network call runs off the UI thread, and newPoid is read right
				        	// after it.
				        	sendMessage();				
				            // The task returns the id from the server. 0 (nothing parsed) and -1 (a
				            // reply that is not a number) are failures.
				            return newPoid;
				        }
				 
				        @Override
				        protected void onPostExecute(Integer result) {
				            dialog.dismiss();  
				            // Example: a reply of "42" gives newPoid 42 and the success dialog,
				            // while a reply of "error" gives -1 and the failure alert.
				            if (result == 0 || result == -1){
				            	
				            	alert.setMessage(getString(R.string.unable_to_send_message));
				        		alert.show();
				            }
				            else{
				            	
				            	AlertDialog.Builder builder = new AlertDialog.Builder(message);
				        		// Ok opens the share menu and sets openAr, so AR opens when the
				        		// user returns; No opens AR at once.
				        		builder.setCancelable(false).setMessage(getString(R.string.message_sended)+ "\n" + getString(R.string.share_poi))
				        		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				        			public void onClick(DialogInterface dialog, int id) {
				        				dialog.dismiss();		        	  
				        				sendInviteMail();
				        			}
				        		})
				        		.setNegativeButton("No", new DialogInterface.OnClickListener() {
				        			public void onClick(DialogInterface dialog, int id) {
				        				dialog.dismiss();
				        				openArWithMessage();
				        			}
				        		})
				        		;
			        			AlertDialog alertDialog = builder.create();
				        		alertDialog.show();
				            }				           
				        }
				     }.execute();					
				}
				else{
	            	alert.setMessage(getString(R.string.street_empty));
	        		alert.show();
				}		
			}
		});	
		
		search = (ImageButton)  findViewById(R.id.send_search);		
		// Registering the button lets searchStreet call showContextMenu on it, which calls
		// onCreateContextMenu.
		registerForContextMenu(search);
		
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				final String text = editText.getText().toString();
				Log.d(TAG, "onClick text["+text+"]");
				
				// An empty field shows the street_empty alert and starts no search.
				if (text != null && !text.equals("")){					
					DataRetriver dataRetriver = new DataRetriver(message);
					searchStreet(message, text , dataRetriver);
				}
				else{
					alert.setMessage(getString(R.string.street_empty));
		    		alert.show();		    		
				}				
			}
		});	
    }
        
    private void openArWithMessage() {
    	// The link carries the new server id as msgid, so id 42 gives msgid=42.
    	String url = "http://www.holidaynotes.example/?msgid="+newPoid;
		Intent intent = new Intent(this, Main.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// The marker class is set before startActivity, so it is in place when Main starts.
		MarkerA.setMarkerClass(Marker.class);
		startActivity(intent);						
	}
    
    private void sendInviteMail() {
    	String url = "http://www.holidaynotes.example/?msgid="+newPoid;
		ShareMenuManager shareMenuManager = new ShareMenuManager(getString(R.string.share), this);
		String email_content = getString(R.string.email_share_poi_content);
		// The resource text holds an @link placeholder, which is replaced here by the message
		// link.
		email_content = email_content.replace("@link", url);
		shareMenuManager.setShareText(email_content);
		shareMenuManager.setShareUrl(url);
		shareMenuManager.setShareObject("Xmas Message "+getString(R.string.from)+ " "+authorSt);		
		shareMenuManager.showMenu();
		// onResume sees this flag after the share target returns and launches AR.
		openAr = true;
	}
    
    private void sendMessage() {
    	// Only model 7 with an image goes as multipart; everything else is sent as one GET query
    	// string. Because image is cleared after the upload, a later send without a new image
    	// takes the GET path.
    	if (image != null && model == 7){
    		try {
    			HashMap<String, String> hashMap = new HashMap<String, String>();       		
        		hashMap.put("lat", ""+currentLocation.getLatitude());
        		hashMap.put("lng", ""+currentLocation.getLongitude());
        		hashMap.put("sender", authorSt);
        		hashMap.put("receiver", receiverSt);
        		hashMap.put("citta", citta);
        		hashMap.put("message", messageSt);
        		hashMap.put("model", ""+model);
        		hashMap.put("via", currentStreet);	
        		
        		MultipartPostManager multi = new MultipartPostManager();
        		String response = multi.postMultipart(activity, image, hashMap);
        		image = null;
        		
        		// A non-numeric reply throws here, and the catch below logs it, so newPoid keeps
        		// its previous value (0 on a first send) and the task reports failure.
        		newPoid = Integer.parseInt(response);
			} catch (Exception e) {
				Log.e(TAG, "sendMessage ["+e+"]");
			}    		
    	}
    	else{
    		try {
    			String base = "http://m.appserver.example/poi_xmasballs_post.php";
        		String url = "";
        		
        		// Newlines are removed from the shared static fields themselves, so the stripped
        		// values stay for later sends.
        		authorSt = authorSt.replace("\n", "");
        		receiverSt = receiverSt.replace("\n", "");
        		
        		// Coordinates are appended without encoding, as Java's decimal form of the
        		// doubles.
        		url += "?lat="+currentLocation.getLatitude();
        		url += "&lng="+currentLocation.getLongitude();
        		url += "&sender="+URLEncoder.encode(authorSt, "UTF-8");
        		url += "&receiver="+URLEncoder.encode(receiverSt, "UTF-8");
        		// A null city is sent empty.
        		url += "&citta="+(citta != null ? URLEncoder.encode(citta, "UTF-8") : "");
        		url += "&message="+URLEncoder.encode(messageSt, "UTF-8");
        		url += "&model="+model;
        		// If currentStreet is null, encode throws; the outer catch logs it and newPoid
        		// keeps its value.
        		url += "&via="+URLEncoder.encode(currentStreet, "UTF-8");
        		
        		url = base + url;
        		
        		Log.d(TAG, "sendMessage url["+url+"]");    		
        		DataRetriver dataRetriver = new DataRetriver(activity);
        		// The server is expected to answer with the bare integer id of the new record.
        		String jsonString = dataRetriver.getJsonString(url);
        		
        		Log.d(TAG, "sendMessage new record has ID["+jsonString+"]");    		
        		try{
        			// A non-numeric reply sets -1, which onPostExecute reports as a failure.
        			newPoid = Integer.parseInt(jsonString);
        		}
        		catch(Exception e){
        			newPoid = -1;
        			Log.e(TAG, "sendMessage ["+e+"]");
        		}
			} catch (Exception e) {
				Log.e(TAG, "sendMessage ["+e+"]");
			}     		    		
    	} 		
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		if (openAr){
			openArWithMessage();
			openAr = false;
			// Finishing after AR is launched keeps this screen from reappearing on back
			// navigation.
			finish();
		}
	}
    
    /**
     * The results go into the streets field, which onCreateContextMenu reads when showContextMenu
     * runs. The task reports 1 only when the search found at least one street.
     */
    private void searchStreet(final Activity activity, final String text, final DataRetriver dataRetriver) {
		new AsyncTask<Object, Integer, Integer>() {          
			@Override
	        protected void onPreExecute() {
	            // This reassigns the shared dialog field, which onPostExecute dismisses.
	            dialog = ProgressDialog.show(activity, "", getString(R.string.finding_street), true);
	        }
	 
	        @Override
	        protected Integer doInBackground(Object... params) {
	        	// Each search replaces streets; a null or empty result returns 0 and shows
	        	// unable_find_street instead of the menu.
	        	streets = dataRetriver.getStreets(text);	        	
	            return streets != null && streets.length() > 0 ? 1:0;
	        }
	 
	        @Override
	        protected void onPostExecute(Integer result) {
	            dialog.dismiss();
	            if (result == 0){		            	
	            	alert.setMessage(getString(R.string.unable_find_street));
	        		alert.show();
	            }
	            else{
	            	// This calls onCreateContextMenu, which builds the items from the streets just
	            	// fetched.
	            	search.showContextMenu();
	            }		            
	        }
	     }.execute();
	}

  // When Context menu is created we set up the values
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
        menu.setHeaderTitle("Search results");    
        // Each result becomes a menu item whose id is its index, and that index is also the key in
        // addresses. An entry that throws is logged and skipped. Before any search there are none.
        for (int i = 0; streets != null && i < streets.length(); i++) {
			try {
				JSONObject address = streets.getJSONObject(i);				
				Log.d(TAG, "getStreet assress["+address.toString()+"]");			
								
				// Each entry must hold geometry.location.lat/lng, address_components and
				// formatted_address; if any is missing, the catch below skips that entry.
				JSONObject geometry = (JSONObject) address.get("geometry");
				JSONObject location = (JSONObject) geometry.get("location");
				
				String lat = location.getString("lat");
				String lng = location.getString("lng");				
				
				JSONArray  addressComponents = address.getJSONArray("address_components");			
				// Indices 0 to 3 are read as street, zone, city and state, so the array must hold
				// at least four elements.
				String[] splitAddressComponents = DataRetriver.splitAddressComponents(addressComponents, activity);
				
				Log.d(TAG, "getLatLong lat["+lat+"]");
				Log.d(TAG, "getLatLong lng["+lng+"]");
				Log.d(TAG, "getLatLong indirizzo["+splitAddressComponents[0]+"]");
				Log.d(TAG, "getLatLong zona["+splitAddressComponents[1]+"]");
				Log.d(TAG, "getLatLong citta["+splitAddressComponents[2]+"]");
				
				String menuTitle = address.getString("formatted_address");
				menu.add(0, i, 0, menuTitle);
				
				// lat and lng are stored as strings at indices 4 and 5, where onMenuItemSelected
				// parses them.
				addresses.put(i, new String[]{splitAddressComponents[0],splitAddressComponents[1],splitAddressComponents[2],splitAddressComponents[3],lat,lng});
				
			} catch (Exception e) {
				Log.e(TAG, "onCreateContextMenu ["+e+"]");
			}
		}         
    }
    
    // When a context item is selected we act
    @Override
    public boolean onMenuItemSelected (int featureId, MenuItem item) 
    {
    	int itemId = item.getItemId();
    	      	
    	// The item id is the streets index used when the menu was built; for example, picking the
    	// third result reads addresses.get(2).
    	String[] streeArray = addresses.get(itemId);
    	
    	// The provider name only labels this Location, which is built from the chosen result
    	// rather than from a real provider.
    	Location newLoc = new Location("my");
    	newLoc.setLatitude(Double.parseDouble(streeArray[4]));
    	newLoc.setLongitude(Double.parseDouble(streeArray[5]));
    	
    	currentLocation = newLoc;
    	
    	String indirizzo = streeArray[0];
    	String zona = streeArray[1];
    	String citta = streeArray[2];
    	String stato = streeArray[3];
    	
    	this.citta = citta;
    	
    	// The parts are joined with spaces, so "Via Roma", "Centro", "Milano" and "Italia" become
    	// "Via Roma Centro Milano Italia".
    	final String generatedAddress = indirizzo+" "+zona+" "+citta+" "+stato;
    
    	editText.setText(generatedAddress);
    	
    	// The same string is sent as the via parameter and shown in the text field.
    	currentStreet = generatedAddress;
    	return true;
    }
    
    private void searchCurrentLoaction(){
    	// This reassigns the shared dialog, which getDataFromLocation dismisses once an address is
    	// resolved.
    	dialog = ProgressDialog.show(this, "", "Finding your location...", true);
    	
    	startNetworkUpdates();
    	
    	// After (MAX_WAITING_TIME + 2) * 1000 ms, verifyLocation runs on the thread that created
    	// the Handler, whether or not any fix arrived.
    	new Handler().postDelayed(new Runnable() {			
			@Override
			public void run() {
				verifyLocation();				
			}
		}, (Variables.MAX_WAITING_TIME + 2) * 1000);
    }
    
	private void startNetworkUpdates(){
		// A minimum time and distance of 0 ask for every update the provider produces.
		myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	}
	
	private void startGpsUpdates(){
		myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}
		
	private Location getCurrentGpsLocation(){
		// A last known fix may be old, which is why verifyGpsNotCached checks it before use.
		return myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
	
	private Location getCurrentNetworkLocation(){
		return myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}	
	
	private void getDataFromLocation(final Location location) {	
		
		// Once a location is chosen, updates stop so the listener does not fire again.
		myLocationManager.removeUpdates(this);		
		currentLocation = location;
		
		final Activity message = this;
		
		new AsyncTask<Object, Integer, Integer>() {          
			@Override
			protected void onPreExecute() {
				super.onPreExecute();					
				
			}
	
			@Override
			protected void onPostExecute(Integer result) {
				// Only a result of 1 updates the here label, but the dialog is dismissed either
				// way.
				if (result != 0){
					if (result == 1) {		
						here.setText(currentStreet);
					}
				}
				dialog.dismiss();
			}

			@Override
			protected Integer doInBackground(Object... params) {				
				Log.d(TAG, "getDataFromLocation lastKnownLocation["+location+"]");
				
				double latitude = location.getLatitude();             
				double longitude = location.getLongitude();
				float accuracy = location.getAccuracy();
                
				Log.d(TAG, "getDataFromLocation latitude["+latitude+"]");
				Log.d(TAG, "getDataFromLocation longitude["+longitude+"]");
				Log.d(TAG, "getDataFromLocation accuracy["+accuracy+"]");
				
                DataRetriver dataRetriver = new DataRetriver(message);                
                String lat = String.valueOf(latitude);
				String lng = String.valueOf(longitude);
				// The reply is read as street, zone, city and state at indices 0 to 3.
				String[] addressComponents = dataRetriver.getAddressComponents(lat, lng);                

				String indirizzo = addressComponents[0];
				String zona = addressComponents[1];
				Log.d(TAG, "doInBackground getDataFromLocation zona ["+zona+"]");
				String citta = addressComponents[2];
				String stato = addressComponents[3];
				
				// These fields are written from the background thread; the joined string always
				// holds the three spaces, so the check below is never empty.
				currentStreet = indirizzo + " " + zona+" "+citta+" "+stato;				
				SendMessage.this.citta = citta;
				
				return currentStreet != null && !currentStreet.equals("")? 1:0;
			}
		}.execute(1);
	}
	
	////////////////////////// location listener method /////////////////////////////
	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "onLocationChanged "+"[init]");	
		Log.d(TAG, "onLocationChanged location["+location+"]");
		
		long timer = System.currentTimeMillis();            
		Log.d(TAG, "onLocationChanged "+"startTime["+startTime+"]");      
		Log.d(TAG, "onLocationChanged "+"timer["+timer+"]");       
		// The difference in milliseconds is cast to int before dividing; the result is only
		// logged.
		int elepsedSecond = (int)(timer-startTime)/1000;
		Log.d(TAG, "onLocationChanged "+"elepsedSecond["+elepsedSecond+"]");
		
		if (location != null){
			
			Log.d(TAG, "onLocationChanged location.getProvider()["+location.getProvider()+"]");
			if (location.getProvider().equals(LocationManager.GPS_PROVIDER)){					    		
				// A GPS fix is accepted only if it agrees with the network fix, and verifyLocation
				// then picks the location and stops updates.
				if (verifyGpsNotCached(location)){
					gpsLocation = location;
					
					verifyLocation();
				}			
			}
			else{     
				Log.d(TAG, "onLocationChanged "+"[trovata la posizione della cella, provo col gps]");				
				
				// Network fixes come first: the one received is kept, network updates stop, and
				// GPS updates take over.
				networkLocation = location;
				myLocationManager.removeUpdates(this);
				
				startGpsUpdates();				    		
			}
		}		
		
	}

	private void verifyLocation() {
		Log.d(TAG, "verifyLocation [start]");			
		
		// Stopping updates first keeps a late callback from re-entering this method.
		myLocationManager.removeUpdates(this);
		
		Location currentGpsLocation = getCurrentGpsLocation();
		Location currentNetworkLocation = getCurrentNetworkLocation();
		
		Log.d(TAG, "verifyLocation GPS Location["+gpsLocation+"]");
		Log.d(TAG, "verify current location GPS Location["+currentGpsLocation+"]");
		Log.d(TAG, "verifyLocation Network Location["+networkLocation+"]");
		Log.d(TAG, "verify current location Network Location["+currentNetworkLocation+"]");
		
		// Priority: the listener's fresh GPS fix, then the last known GPS fix if fresh, then the
		// listener's network fix, then the last known network fix. If all are null, nothing is
		// resolved.
		if (gpsLocation != null && verifyGpsNotCached(gpsLocation)){
			currentLocation = gpsLocation;
		}
		else if (currentGpsLocation != null && verifyGpsNotCached(getCurrentGpsLocation())){
			currentLocation = currentGpsLocation;			
		}
		else if (networkLocation != null){
			currentLocation = networkLocation;
		}
		else{
			currentLocation = getCurrentNetworkLocation();	
		}			
		
		if (currentLocation != null){
			getDataFromLocation(currentLocation);
		}
	}

	// A GPS fix counts as fresh when it lies within the accuracy radius of the network fix
	private boolean verifyGpsNotCached(Location location) {
		
		// The reference is the listener's network fix, else the last known network fix; with
		// neither, any GPS fix passes. Example: with network accuracy of 500 m, a fix 300 m away
		// passes and one 800 m away fails.
		boolean result;
		float[] results = new float[2];
		
		if (networkLocation != null){
			// distanceBetween writes the distance in metres to results[0].
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), networkLocation.getLatitude(), networkLocation.getLongitude(),results);
			Log.d(TAG, "onLocationChanged "+"distance["+results[0]+"]");
			float networkAccuracy = networkLocation.getAccuracy();
			Log.d(TAG, "onLocationChanged "+"networkAccuracy["+networkAccuracy+"]");
			result = results[0] < networkAccuracy;
			Log.d(TAG, "verifyGpsNotCached result["+result+"]");
		}
		else if (getCurrentNetworkLocation() !=null){
			Location currentNetworkLocation = getCurrentNetworkLocation();
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), currentNetworkLocation.getLatitude(), currentNetworkLocation.getLongitude(),results);
			Log.d(TAG, "onLocationChanged "+"distance["+results[0]+"]");
			float networkAccuracy = currentNetworkLocation.getAccuracy();
			Log.d(TAG, "onLocationChanged "+"networkAccuracy["+networkAccuracy+"]");
			result = results[0] < networkAccuracy;
			Log.d(TAG, "verifyGpsNotCached result["+result+"]");
		}
		else{
			result = true;
		}
		return result;
	}
	
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * The dip value is scaled by the display density, so 10 dip on a screen of density 2.0 gives
	 * 20 px.
	 */
	public float dipToPx(float dip){
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
		return px;			
	}
 
}
