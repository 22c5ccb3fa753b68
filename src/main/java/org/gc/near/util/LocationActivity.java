/*
 * Abstract splash screen that finds the device position, downloads the street name and nearby-POI
 * data for it, then hands over to the subclass via startMain. onResume registers network updates.
 * The first network fix is stored and listening switches to GPS. A GPS fix that passes
 * verifyGpsNotCached, or the timeout, calls verifyLocation. verifyLocation runs once per instance
 * and picks a fix: a fresh GPS fix, then the last-known GPS fix, then a network fix behind a
 * choice dialog, or else an error dialog. getDataFromLocation then downloads on an AsyncTask and
 * fills the static currentLocation, currentStreet and near. The subclass must assign near in
 * setNearPoi, because the download calls near.loadFromJsonObject.
 */
package org.gc.near.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import org.json.JSONObject;

public abstract class LocationActivity extends Activity implements LocationListener
{
	private static final String TAG = LocationActivity.class.getName();

	/**
	 * Set to this in onCreate; verifyLocation passes it to removeUpdates.
	 */
	private LocationActivity context;
	
	/**
	 * Called only after near.verify() succeeds. This screen then finishes itself.
	 */
	public abstract void startMain();

	/**
	 * Set in onCreate; onLocationChanged uses it only to log elapsed seconds.
	 */
	long startTime = 0;

	CustomDialog customDialog;

	protected LocationManager myLocationManager;

	boolean findedLocation = false;

	final Object locatioLock = new Object();

	TextView infoText;

	/**
	 * Static so later screens can read the fix that was used for the download.
	 */
	public static Location currentLocation;

	public static String currentStreet;
	
	/**
	 * Holds the GPS fix that passed verifyGpsNotCached in onLocationChanged.
	 */
	Location gpsLocation;

	/**
	 * Holds the network fix received before GPS was started. verifyGpsNotCached also uses it as
	 * the reference position.
	 */
	Location networkLocation;
	
	/**
	 * Set by the first verifyLocation run, so later GPS fixes or timeouts do not select a location
	 * again.
	 */
	boolean verified = false;
	
	int tryCount = 0;
	
	/**
	 * Called from onCreate. It must assign near before any download starts.
	 */
	public abstract void setNearPoi();

	public static Poi near;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		startTime = System.currentTimeMillis();
		
		Log.d(TAG, "onCreate [INIT]");
		
		context=this;

		setContentView(R.layout.splash);
		// The animation view is added on top of the splash layout and fills the whole window.
		addContentView(new AnimatedGifLight(this, null), new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		customDialog = new CustomDialog(this);
		
		infoText = (TextView) findViewById(R.id.info_text);
		
		infoText.setText(R.string.ricerca_gps);

		//initializing near poi
		setNearPoi();

	}

	@Override
	protected void onResume() 
	{
		super.onResume();
				
		// Fetched again on every resume, because onPause and finish use it to unregister.
		myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Once the location is verified no more fixes are needed.
		if(!verified)
			startNetworkUpdates();     
		
		Handler timeOutHandler = new Handler(); 
		// The timeout is MAX_WAITING_TIME + 2 seconds, e.g. 10 gives 12000 ms. It is posted on
		// each resume; after the first verification the verified flag makes later runs do nothing,
		// and once the screen is closed it does nothing either.
		timeOutHandler.postDelayed(new Runnable() 
		{ 
			public void run() 
			{ 
				if(!isFinishing())
					verifyLocation();
			} 
		}, (Variables.MAX_WAITING_TIME + 2) *1000); //timeout +2 waiting seconds
	}

	@Override
	protected void onPause() 
	{
		super.onPause();

		// onResume registers them again.
		myLocationManager.removeUpdates(this);
	}

	private void startNetworkUpdates() 
	{
		// Zero minimum time and distance mean every network update is delivered.
		myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	}


	private void startGpsUpdates() 
	{
		myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	private Location getCurrentGpsLocation() 
	{
		return myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
	private Location getCurrentNetworkLocation()       
	{
		return myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Stops location updates, publishes the chosen fix, then runs the download off the UI thread:
	 * the street via getStreet, then the POI JSON via getNear loaded into near. The task returns 1
	 * if near.verify() passes and 0 otherwise. onPostExecute then shows the connection dialog for
	 * 0, or calls startMain and finish for 1.
	 */
	private void getDataFromLocation(final Location location)
	{		
        this.myLocationManager.removeUpdates(this);
        
        currentLocation = location;
        
        final LocationActivity activity = this;
        
        final AsyncTask<Object, Integer, Integer> locationAsyncTask = new AsyncTask<Object, Integer, Integer>()
        {            	
        	@Override
        	protected void onPreExecute() 
        	{
        		super.onPreExecute();
    			// onPreExecute runs on the UI thread, so the status text can be changed here.
    			infoText.setText(R.string.download_dati);
        	}
        	
			@Override
			protected void onPostExecute(Integer result) 
			{				
				if(result== 0)
				{        			
					customDialog.showInfoDialog(getString(R.string.connessione_non_disponibile));
				}
				// A screen closed meanwhile with back starts nothing.
				else if(result == 1 && !isFinishing())
				{
					startMain();
					finish();
				}
        	}
        	
			@Override
			protected Integer doInBackground(Object... objects) 
			{
				Log.d(TAG, "getDataFromLocation lastKnownLocation[" + location + "]");  
    			double latitude = location.getLatitude();
    			double longitude = location.getLongitude();
    			float accuracy = location.getAccuracy();
    			
    			Log.d(TAG, "getDataFromLocation latitude[" + latitude + "]");  
    			Log.d(TAG, "getDataFromLocation longitude[" + longitude + "]");  
    			Log.d(TAG, "getDataFromLocation accuracy[" + accuracy + "]");  
    			
    			DataRetriver dataRetriver = new DataRetriver(activity);
    			
    			String latitudeSt  = String.valueOf(latitude);
    			String longitudeSt = String.valueOf(longitude);
    			
    			// Ends up as "" when reverse geocoding fails.
    			currentStreet = dataRetriver.getStreet(latitudeSt, longitudeSt);

    			//NEAR AREA
    			JSONObject nearJson = dataRetriver.getNear(latitudeSt, longitudeSt);
    			
    			Log.d(TAG, "doInBackground nearJson[" +nearJson+ "]");

				// Still runs when the request failed, with an empty JSONObject, and near.verify()
				// then decides the outcome.
				near.loadFromJsonObject(nearJson);	
    			
    			return near.verify() ? 1:0;
			}
		};
		
		// The argument is ignored; doInBackground reads the captured location instead.
		locationAsyncTask.execute(1);			
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		Log.d(TAG, "onLocationChanged [init]");  
		
		Location lastKnownLocation = location;
		
		Log.d(TAG, "onLocationChanged location[" + location + "]");  

		long timer = System.currentTimeMillis();
		Log.d(TAG, "onLocationChanged startTime[" + startTime + "]");  
		Log.d(TAG, "onLocationChanged timer[" + timer + "]");  
		// The millisecond difference is cast to int and then divided, e.g. 12345 ms gives 12
		// seconds.
		int elepsedSecond = (int) (timer - startTime) / 1000;
		Log.d(TAG, "onLocationChanged elepsedSecond[" + elepsedSecond + "]");

			
		if (lastKnownLocation != null) 
		{   
			Log.d(TAG, "onLocationChanged location.getProvider()[" + lastKnownLocation.getProvider() + "]");    

			// A GPS fix is used only when it lies within the network accuracy radius. Otherwise it
			// is ignored, and GPS keeps listening until a fix passes or the timeout fires.
			if(lastKnownLocation.getProvider().equals(LocationManager.GPS_PROVIDER))
			{ 	
				//puo' essere una cache gps
				if(verifyGpsNotCached(location))
				{	
					gpsLocation = location;
					
					verifyLocation();
				}
			}
			else   // LocationManager.NETWORK_PROVIDER
			{
				Log.d(TAG, "onLocationChanged [trovata la posizione della cella, provo col gps]");
				
				// Only network updates are registered at this point, so removing them and starting
				// GPS keeps just this first network fix until the next resume.
				networkLocation = location;
				
				myLocationManager.removeUpdates(this);

				//provo col gps
				startGpsUpdates();
			}
		}
	}
	
	/**
	 * Reached from an accepted GPS fix or from the resume timeout. Preference order: the stored
	 * GPS fix, then the last-known GPS fix (both must pass verifyGpsNotCached), then the stored
	 * network fix, then the last-known network fix. Network fixes are handed to the choice dialog
	 * as a Runnable. With no fix at all, the position-unavailable dialog is shown instead.
	 */
	private void verifyLocation()
	{       
		Log.d(TAG, "verifyLocation [start]");
		
		if(!verified)
		{
			synchronized (this)
			{
				// Set before any further work, so a timeout or fix arriving during selection skips
				// the whole block.
				verified = true;
			}
			
			myLocationManager.removeUpdates(context);
			
			Location currentGpsLocation = getCurrentGpsLocation();
			Location currentNetworkLocation = getCurrentNetworkLocation();
			
			Log.d(TAG, "verifyLocation GPS Location[" + gpsLocation + "]");  
			Log.d(TAG, "verify current location GPS Location[" + currentGpsLocation + "]");  
			
			Log.d(TAG, "verifyLocation Network Location[" + networkLocation + "]"); 
			Log.d(TAG, "verify current location Network Location[" + currentNetworkLocation + "]");
			
			//Gps non e' cached
			if(gpsLocation!=null && verifyGpsNotCached(gpsLocation))
			{
				//Scarico i dati gps non cached
				getDataFromLocation(gpsLocation);    		
			}
			//Gps e'cached
			else if(currentGpsLocation!=null && verifyGpsNotCached(getCurrentGpsLocation()))
			{
				//Scarico i dati gps che non erano cached
				getDataFromLocation(currentGpsLocation); 
			}
			//Non ho il gps, ma ho la network
			else if(networkLocation!=null)
			{
				Runnable runnableCommand = new Runnable()
				{
					@Override
					public void run() 
					{
						getDataFromLocation(networkLocation); 
					}
				};

				customDialog.ShowChoiseDialog(getString(R.string.gps_non_disponibile), runnableCommand);
			}
			//Non ho il gps, ma ho la network
			else if(currentNetworkLocation!=null)
			{
				Runnable runnableCommand = new Runnable()
				{
					@Override
					public void run() 
					{
						// Reads the last-known network location again when the Runnable runs, not
						// the value checked above.
						getDataFromLocation(getCurrentNetworkLocation()); 
					}
				};

				customDialog.ShowChoiseDialog(getString(R.string.gps_non_disponibile), runnableCommand);
			}    	
			else
			{
				//Non ho ne il gps ne la network
				customDialog.showInfoDialog(getString(R.string.posizione_non_disponibile));
			}
		}
	}

	/**
	 * Treats a GPS fix as fresh when its distance to a network fix is less than that fix's
	 * accuracy radius, e.g. accuracy 500 m and distance 120 m gives true, and 800 m gives false.
	 * The stored networkLocation is preferred; otherwise the last-known network location is used.
	 * With no network position at all the result is true.
	 */
	private boolean verifyGpsNotCached(Location location) 
	{
		boolean rv = true;
		
		// distanceBetween puts the distance in meters in [0], and with a length of 2 also writes
		// the initial bearing into [1].
		float[] distance = new float[2];
		if (networkLocation != null) 
		{
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), 
					networkLocation.getLatitude(), networkLocation.getLongitude(), distance);
			Log.d(TAG, "onLocationChanged distance[" + distance[0] + "]");  
			float networkAccuracy = networkLocation.getAccuracy();
			Log.d(TAG, "onLocationChanged networkAccuracy[" + networkAccuracy + "]");

			rv = distance[0] < networkAccuracy;
			
			Log.d(TAG, "verifyGpsNotCached result[" + rv + "]");
		} 
		else if (getCurrentNetworkLocation() != null) 
		{
			// This local shadows the field, so the comparison uses the last-known network fix.
			Location networkLocation = getCurrentNetworkLocation();
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), 
					networkLocation.getLatitude(), networkLocation.getLongitude(), distance);
			Log.d(TAG, "onLocationChanged distance[" + distance[0] + "]");  

			float networkAccuracy = networkLocation.getAccuracy();
			Log.d(TAG, "onLocationChanged networkAccuracy[" + networkAccuracy + "]");

			rv = distance[0] < networkAccuracy;
			
			Log.d(TAG, "verifyGpsNotCached result[" + rv + "]");
		}
		
		return rv;
	}

	public void onProviderDisabled(String provider) 
	{

	}

	public void onProviderEnabled(String provider) 
	{
	}

	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}

	/**
	 * Overridden so updates stop on every exit path: back key, successful start of the main
	 * screen, or any other finish call.
	 */
	@Override
	public void finish()
	{
		myLocationManager.removeUpdates(this);

		super.finish();
	}

	/**
	 * Scales by display density, e.g. 10 dip at density 2.0 gives 20 px.
	 */
	public float dipToPx(float dip) 
	{
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
		return px;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back ends this screen through finish, which also unregisters the location listener.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();

			return true;
		} 
		else 
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
