/*
 * Builds HTTP GET URLs from coordinate or address strings, fetches the response body through
 * getJsonString and parses it with org.json. getNear queries the POI endpoint,
 * getAddressComponents and getStreet reverse-geocode coordinates, and getLatLong and getStreets
 * forward-geocode an address. Errors do not escape as exceptions: callers get an empty JSONObject,
 * null or an empty string. A network failure yields an empty body, which then fails parsing and
 * takes the same error path. The Activity is used only by splitAddressComponents, to look up
 * fallback text.
 */
package org.gc.near.util;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataRetriver
{
    private static final String TAG = DataRetriver.class.getName();
	
	/**
	 * Passed to splitAddressComponents so it can fetch the localized text used when no route is
	 * found.
	 */
	Activity ctx;
		
	public DataRetriver(Activity ctx) 
	{
		super();
		this.ctx = ctx;
	}
	
	public JSONObject getNear(String latitudeSt, String longitudeSt)
	{
		// A null filter means no filter parameter is added to the query.
		return getNear(latitudeSt, longitudeSt, null);
	}
	
    public JSONObject getNear(String latitudeSt, String longitudeSt, String filter) 
    {           		
		// Each parameter is appended with a leading '&', and the coordinates go in exactly as
		// given, e.g. "45.1" and "9.2" give base + "&lat=45.1&lng=9.2".
		String url = Variables.JSON_POI_BASE_URL;
		url += "&lat=";
		url += latitudeSt;
		url += "&lng=";
		url += longitudeSt;
		
		// Both null and empty filters are skipped, and the filter text is not URL-encoded.
		if(filter!=null && !filter.equals("") )
		{
			url +="&filter=";
			url += filter;
		}
		
		Log.d(TAG, "getNear url[" + url + "]");  
		
		// On a network error this is "", which makes the JSONObject constructor throw and lands in
		// the catch below.
		String jsonString = getJsonString(url);
    	JSONObject jObject;
        try 
        {
            jObject = new JSONObject(jsonString);  
        } 
        catch (JSONException e1) 
        {				
			Log.e(TAG, "getNear [" + e1 + "]");  
			// An empty object rather than null, so callers can pass the result straight on without
			// a null check.
			return new JSONObject();
        }    
        
        return jObject;
	}

    public String getStreet(String latitudeSt, String longitudeSt)
    {    	
    	// Null means the geocoding request or its parsing failed.
    	String[] addressCompontns = getAddressComponents(latitudeSt, longitudeSt);
    	if(addressCompontns == null)
    		return "";
    	String indirizzo   = addressCompontns[0];
		String zona  = addressCompontns[1];
		String citta = addressCompontns[2];
		String stato = addressCompontns[3];

    	// Joined with single spaces, so a blanked second part leaves a double space, e.g. "R", "",
    	// "C", "S" gives "R  C S".
    	return indirizzo + " " + zona + " " + citta + " " + stato;
    } 
    
    public String[] getAddressComponents(String latitudeSt, String longitudeSt) 
    {           		
		// Builds the reverse-geocoding query as latlng=<lat>,<lng>, with the language taken from
		// the device locale.
		String url = Variables.GOOGLE_API_BASE_URL;
		url += "&latlng=";
		url += latitudeSt;
		url += ",";
		url += longitudeSt;
		url += "&language=";
		// The language code alone, e.g. "it".
		url += Locale.getDefault().getLanguage() ;
		
		Log.d(TAG, "getStreet url[" + url + "]");  
		
		String jsonString = getJsonString(url);
		
    	JSONObject jRoot;
        try 
        {   
            // Walks root -> "results" -> first entry -> "address_components". A missing key or an
            // empty results array throws JSONException, which ends in a null return.
            jRoot = new JSONObject(jsonString);
            Log.d(TAG, "getStreet root[" + jRoot.toString() + "]");  
            JSONArray jsonArray = jRoot.getJSONArray("results");
            Log.d(TAG, "getStreet results[" + jsonArray.toString() + "]");
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            Log.d(TAG, "getStreet assress[" + jsonObject.toString() + "]");
            jsonArray = jsonObject.getJSONArray("address_components"); 
            Log.d(TAG, "getStreet addressComponents[" + jsonArray + "]");  

            // Throws JSONException if a component lacks "types" or "long_name". The catch below
            // turns that into null as well.
            return splitAddressComponents(jsonArray, ctx);
        } 
        catch (JSONException e1) 
        {				
			Log.e(TAG, "getStreet [" + e1 + "]");  
			return null;
        }       
    } 
    
    /**
     * Scans every component and fills four slots from its types: "route", "locality",
     * "administrative_area_level_2" and "country". It returns them in that order as indirizzo,
     * zona, citta, stato. A later component with the same type overwrites an earlier one, and one
     * component that lists several types can fill several slots.
     */
    public static String[] splitAddressComponents(JSONArray jsonArray, Activity ctx) throws JSONException
	{
        String indirizzo = "";
        String zona = "";
        String citta = "";
        String stato = "";	        
        
        JSONArray jTypes;   
        for (int i = 0; i < jsonArray.length(); i++) 
        {	
        	JSONObject jsonObjectTmp = jsonArray.getJSONObject(i); 
        	
        	jTypes = jsonObjectTmp.getJSONArray("types");
        	Log.d(TAG, "getStreet types[" + jTypes + "]");  
        	
        	for (int j = 0; j < jTypes.length(); j++) 
        	{
        		// jTypes.get returns an Object; for JSON strings that object is a String, so
        		// equals against the literal matches.
        		if(jTypes.get(j).equals("route"))
        			indirizzo = jsonObjectTmp.getString("long_name");
        		
        		if(jTypes.get(j).equals("country"))
        			stato = jsonObjectTmp.getString("long_name");
        		
        		if(jTypes.get(j).equals("administrative_area_level_2"))
        			citta = jsonObjectTmp.getString("long_name");
        		
        		if(jTypes.get(j).equals("locality"))
        			zona = jsonObjectTmp.getString("long_name");
        	}   
        } 
        // With no "route" component, the first slot gets the localized fallback text from ctx
        // instead of staying empty.
        if(indirizzo==null || indirizzo.equals(""))
        	indirizzo="" + ctx.getString(R.string.via_non_disponibile);
        // Drops the locality when it repeats the area name, e.g. both "X" gives zona "". Two empty
        // values are also equal, and zona stays "".
        if(citta.equals(zona))
        	zona="";
        return new String[]{indirizzo, zona, citta, stato};
	}

    /**
     * Forward-geocodes free text. The single-argument URLEncoder.encode uses the platform default
     * charset. Returns {lat, lng} from the first result's geometry.location, or null when parsing
     * fails.
     */
    public String[] getLatLong(String street)
    {    	
		String url = Variables.GOOGLE_API_BASE_URL_STREET_TO_LATLON;
		String addressSt = URLEncoder.encode(street);
		url += addressSt;   		
		url += "&language=";
		url += Locale.getDefault().getLanguage() ;
		
		Log.d(TAG, "getStreet url[" + url + "]");  
		
		String jsonString = getJsonString(url);
		
    	JSONObject jRoot;
        try 
        {   
            jRoot = new JSONObject(jsonString);
            Log.d(TAG, "getStreet root[" + jRoot.toString() + "]");  
            JSONArray jsonArray = jRoot.getJSONArray("results");
            Log.d(TAG, "getStreet results[" + jsonArray.toString() + "]");
            JSONObject jsonObject = jsonArray.getJSONObject(0); 
            Log.d(TAG, "getStreet assress[" + jsonObject.toString() + "]");
            // get() returns Object, so the nested objects are cast rather than read with
            // getJSONObject.
            JSONObject jGeometry = (JSONObject) jsonObject.get("geometry");
            JSONObject jLocation = (JSONObject) jGeometry.get("location");   
            String lat = jLocation.getString("lat");
            String lon = jLocation.getString("lng");
            Log.d(TAG, "getLatLong lat[" + lat + "]");  
            Log.d(TAG, "getLatLong lng[" + lon + "]");
            
    		return new String[]{lat, lon};
        } 
        catch (JSONException e1) 
        {				
			Log.e(TAG, "getStreet [" + e1 + "]");  
			return null;
        }       
    } 
    
    /**
     * Same query as getLatLong, but returns the whole results array so the caller can pick among
     * the matches. Returns null when parsing fails.
     */
    public JSONArray getStreets(String street)
    {    	
		String url = Variables.GOOGLE_API_BASE_URL_STREET_TO_LATLON;
		String addressSt = URLEncoder.encode(street);
		url += addressSt;   		
		url += "&language=";
		url += Locale.getDefault().getLanguage();
		
		Log.d(TAG, "getStreet url[" + url + "]");  
		
		String jsonString = getJsonString(url);
		
    	JSONObject jRoot;
        try 
        {   
            jRoot = new JSONObject(jsonString);
            Log.d(TAG, "getStreet root[" + jRoot.toString() + "]");  
            JSONArray jsonArray = jRoot.getJSONArray("results");
            Log.d(TAG, "getStreet results[" + jsonArray.toString() + "]");
            
    		return jsonArray;
        } 
        catch (JSONException e1) 
        {				
			Log.e(TAG, "getStreet [" + e1 + "]");  
			return null;
        }       
    } 
    	
	
	/**
	 * Creates a new client for each call, with connection and socket timeouts from Variables.
	 * BasicResponseHandler throws for status codes of 300 or above, and the catches below then
	 * leave response as "". So any failure, HTTP or network, comes back as an empty string, never
	 * null.
	 */
	public String getJsonString(String url)
	{
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Variables.CONNECTION_TIMEOUT); 
		HttpConnectionParams.setSoTimeout(httpParameters, Variables.SOCKET_TIMEOUT); 

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(url);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		String response = "";
		try 
		{
			response = httpclient.execute(httpget, responseHandler);
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		// The client is not reused, so its connection manager is shut down after every request to
		// release the connection.
		httpclient.getConnectionManager().shutdown();  	

		return response;
	}

	/**
	 * Reads the connection's stream to the end, one byte at a time, appending each byte as a char.
	 * Any exception leaves the result as "". The stream is closed in finally even when reading
	 * fails.
	 */
	private String getResponse(HttpURLConnection conn)
	{
		InputStream is = null;
		String response = "";

		try
		{
			is = conn.getInputStream();
			StringBuffer sb = new StringBuffer();

			int ch;
			while((ch = is.read()) != -1)
				sb.append((char)ch);
			response = sb.toString();
		}
		catch(Exception e)
		{
			Log.e(TAG, "biffed it getting HTTPResponse");
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e){}
			}
		}

		return response;
	}
}
