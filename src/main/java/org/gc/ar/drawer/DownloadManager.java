/*
 * Fetches, as a Runnable, a list of points of interest and loads it into the shared JSON layer.
 * createRequest starts from the stored download URL, or from a fixed home URL when that is empty.
 * It moves any lat, lng, radius and start values out of that URL into the shared state and
 * location, then appends them back from the state together with a row limit and the language.
 * processRequest sends the URL through ArShared, unescapes and parses the reply, and passes its
 * results or geonames array to the layer's loader. Progress is published through the static STATUS
 * field and through a "downloading" entry in DrawerManager.messages, which the drawer shows on
 * screen.
 */
package org.gc.ar.drawer;

import android.util.Log;

import java.io.InputStream;
import java.util.Locale;

import org.gc.ar.ArShared;
import org.gc.ar.activity.ArActivity;
import org.gc.ar.data.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadManager implements Runnable{

	private static final String TAG = DownloadManager.class.getName();
	/**
	 * Progress values for STATUS. run sets STARTED and then DOWNLOADED, and nothing in this class
	 * sets it back to NOT_STARTED.
	 */
	public static int NOT_STARTED=0;
	public static int STARTED = 1;
	public static int DOWNLOADED = 2;
	public static int STATUS = NOT_STARTED;
	public static volatile boolean first=true;
	/**
	 * Set when the stored URL contains poid, and never cleared in this class.
	 */
	public static volatile boolean poid=false;
	/**
	 * Kept as a field so that the catch block in processRequest can still hand the stream back
	 * after a failure.
	 */
	InputStream is;
	/**
	 * Used only when the stored download URL is empty.
	 */
	String HOME_URL = "http://m.poiserver.example/list.poi";
	ArShared ctx;
	
	public DownloadManager(ArShared ctx){
		this.ctx=ctx;
	}
	
	/**
	 * Downloads the models, then flags the scene for reload.
	 */
	@Override
	public void run() {
		// The same key is overwritten at the end and then removed, so at most one download line is
		// on screen.
		DrawerManager.messages.put("downloading", "Start models download ...");
		
		
		STATUS = STARTED;
		DownloadRequest request = createRequest();
		processRequest(request);
		
		// The reload flag is set even when processRequest failed, because its result is not
		// checked.
		ctx.ctx.reload = true;
		STATUS = DOWNLOADED;
		DrawerManager.messages.put("downloading", "end models download");
		// The pause keeps the end message visible for about a second before it is removed.
		try {
			Thread.sleep(1000);
		} catch(Exception e) {}
		DrawerManager.messages.remove("downloading");
	}
	
	private DownloadRequest createRequest(){
		String url = "";
		DownloadRequest request =  new DownloadRequest();
		if (!ctx.getDownloadUrl().equals(""))
		{
			request.url = ctx.getDownloadUrl();
			
			Log.d(TAG,"createRequest request.url init["+request.url+"]");

			if (request.url.contains("radius="))
			{
				String radiusSt = getVarFromUrl(request.url, "radius");
				float radiusF = Float.parseFloat(radiusSt);
				// The state holds the URL value divided by 1000, which DrawerManager compares with
				// MarkerA.getDistance in kilometres. It is multiplied back by 1000 when the URL is
				// rebuilt.
				ArActivity.getCtx().state.radius=""+ (radiusF/1000);
				request.url = removeVarFromUrl(request.url, "radius");
			}
			if (request.url.contains("start="))
			{
				String startSt = getVarFromUrl(request.url, "start");
				float startF = Float.parseFloat(startSt);
				ArActivity.getCtx().state.start=""+ (startF/1000);
				request.url = removeVarFromUrl(request.url, "start");
			}
			if (request.url.contains("lat="))
			{
				String latSt = getVarFromUrl(request.url, "lat");
				double latD = Double.parseDouble(latSt);
				ArActivity.getCtx().curLoc.setLatitude(latD);
				request.url = removeVarFromUrl(request.url, "lat");
			}
			if (request.url.contains("lng="))
			{
				String lngSt = getVarFromUrl(request.url, "lng");
				double lngD = Double.parseDouble(lngSt);
				ArActivity.getCtx().curLoc.setLongitude(lngD);
				request.url = removeVarFromUrl(request.url, "lng");
			}
			if (request.url.contains("poid"))
			{
				poid=true;
			}

			// Only the stored URL loses poid; request.url still carries it for this request.
			url = removeVarFromUrl(request.url, "poid");
			ctx.setDownloadUrl(url);
		}
		else {
			request.url = HOME_URL;
		}
		// Radius and start go back to URL units and are truncated by the int casts, so a state
		// radius of 2.5 becomes 2500 and a start of 0.0015 becomes 1.
		float radiusF = Float.parseFloat(ArActivity.getCtx().state.radius)*1000;
		float startF = Float.parseFloat(ArActivity.getCtx().state.start)*1000;
		
		// Picks ? or & so that the appended parameters join any query string already present.
		if (request.url.contains("?"))
			request.url+="&lat=";
		else
			request.url+="?lat=";
		request.url+=ArActivity.getCtx().curLoc.getLatitude()+
			"&lng="+
			ArActivity.getCtx().curLoc.getLongitude()+
			"&radius="+
			(int)radiusF+
			"&start="+
			(int)startF+
			"&maxRows=50"+
			"&lang="+
			Locale.getDefault().getLanguage();

		Log.d(TAG,"draw request.url["+request.url+"]");

        return request;
	}
	
	/**
	 * Returns the text from just after the first var= in the URL up to the next & or the end. For
	 * example, radius in h?a=1&radius=2000&b=3 gives 2000. Callers here check that var= is present
	 * before calling.
	 */
	public static String getVarFromUrl(String url, String var){
		int varIndx = url.indexOf(var+"=");
		int stop = url.indexOf("&", varIndx);
		if (stop==-1)
			stop = url.length();
		String varSt = url.substring(varIndx+var.length()+1,stop);

		Log.d(TAG,"getVarFromUrl var name["+var+"] var value["+varSt+"]");
		
		return varSt;
	}
	
	/**
	 * Deletes &var=value when present, otherwise the bare var=value, and returns the URL unchanged
	 * when var does not occur. For example, removing radius from h?x=1&radius=5 gives h?x=1. The
	 * text passes through replaceAll, so it is read as a regular expression.
	 */
	private String removeVarFromUrl(String url, String var){
		String ret = url;
		if (url.contains(var)) {
			int varIndx = url.indexOf(var+"=");
			int stop = url.indexOf("&", varIndx);
			if (stop==-1)
				stop = url.length();
			String varSt = url.substring(varIndx+var.length()+1,stop);
	
			Log.d(TAG,"getVarFromUrl var name["+var+"] var value["+varSt+"]");
			
			String varComplete = var+"="+varSt;
			
			if (url.contains("&"+varComplete))
				ret = url.replaceAll("&"+varComplete, "");
			else
				ret = url.replaceAll(varComplete, "");
		}
		return ret;
		
	}
    
	private void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) { };
	}

	
	/**
	 * Any exception during the fetch or parsing is caught and reported in the result with error
	 * set, and the stream is handed back. On success the result object is the loaded layer.
	 */
	private DownloadResult processRequest(DownloadRequest request) {
        DownloadResult result = new DownloadResult();
		try {
	
		    is = ctx.getHttpGETInputStream(request.url);
	    	String tmp = ctx.getHttpInputString(is);
	    	String ss  = ctx.unescapeHTML(tmp,0);
	    	// The stream is handed back as soon as its text is read, before parsing begins.
	    	ctx.returnHttpInputStream(is);
	    	Log.d(TAG,"processRequest string["+tmp+"]");
	       	JSONObject root = new JSONObject(ss);
	    	JsonParser jsonLoader = ArActivity.getCtx().state.jLayer;
	    	JSONArray results = new JSONArray();
	    	// Either a results or a geonames array is loaded. A reply with neither is only logged
	    	// and is still reported as success, with the layer unchanged.
	    	if (root.has("results")){
	    		results = root.getJSONArray("results");
	    		jsonLoader.load(results);
	    	}
	    	else if (root.has("geonames")){
	    		results = root.getJSONArray("geonames");
	    		jsonLoader.load(results);
	    	}
	    	else {
	    		Log.d(TAG,"Json response ["+ss+"]");
	    	}
	    	
	    	result.obj  = jsonLoader;
            result.format = request.format;
            result.error  = false;
            result.errorMsg  = null;
            is = null;
	    	
		} catch (Exception ex) {
           result.error        = true;
           result.errorMsg     = ex.getMessage();
           result.errorRequest = request;
           try {
        	   ctx.returnHttpInputStream(is);
           } catch(Exception e) {}
    	   Log.e(TAG,"exception ["+ex+"]");
		} 
		
		return result;
	}
}
