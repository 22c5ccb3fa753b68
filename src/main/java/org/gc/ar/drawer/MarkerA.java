/*
 * Abstract base for an AR marker. It holds the parsed id, title and text, a geographic place and a
 * 3D model, and subclasses supply parsing, the model and the bitmaps. getInstance builds a new
 * marker reflectively from a configurable class, which defaults to MarkerDefault. Bearing and
 * distance are computed lazily from the context's current location and then cached. A static cache
 * keyed by URL holds images downloaded from the web.
 */
package org.gc.ar.drawer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import min3d.core.Object3dContainer;

import org.gc.ar.ArShared;
import org.gc.ar.activity.ArActivity;
import org.gc.ar.data.JsonParser;
import org.gc.ar.reality.PhysicalPlace;
import org.json.JSONObject;

/**
 * Base class of the markers shown in the AR view.
 */

public abstract class MarkerA {
 
    private static final String TAG = MarkerDefault.class.getName();

    public JsonParser layer;
    public String mId;
    public String mTitle;
    public String mText;
    public boolean valid;
    public String mOnPress;
    public double myXRotation;
    public double myYRotation;
    public double myZRotation;
    public double finalAngle;
    protected Object3dContainer model3D;
    protected int cloudColor = Color.argb(229, 0, 0, 0);
    protected int radarNormalColor = Color.WHITE;
    protected int radarSelectedColor = Color.BLUE;
	public static ArrayList<String> textures;
	/**
	 * Whatever class is set here needs an accessible no-argument constructor, or getInstance
	 * returns null.
	 */
	private static Class<? extends MarkerA> markerClass=MarkerDefault.class;
	private static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	public double xFinal;
    public double yFinal;
    static int color = Color.rgb(128, 0, 0);
    static int decInnerColor = Color.rgb(255, 0, 0);
    static int decWorkColor = Color.rgb(50, 50, 255);

    public static final int FOV = 90;
	public static final int FOV_VERTICAL = 60;
	
	public static Class<? extends MarkerA> getMarkerClass() {
		return markerClass;
	}

	public static void setMarkerClass(Class<? extends MarkerA> markerClass) {
		MarkerA.markerClass = markerClass;
	}
    
    public PhysicalPlace mGeoLoc = new PhysicalPlace();
	/**
	 * 1000 marks a value not yet computed. Once computed, distance and bearing are not refreshed
	 * when the current location later changes.
	 */
	private double distance = 1000.0;
	private double bearing = 1000.0;
    boolean isSelected=false;
    public int  type = -1;
    public String image = "";
    
	/**
	 * Returns null when the reflective construction fails; the error is only printed to standard
	 * output.
	 */
	public static MarkerA getInstance() {
		MarkerA object=null;
		try {
			object = markerClass.newInstance();
		} catch (InstantiationException e) {
			System.out.println(e);
		} catch (IllegalAccessException e) {
			System.out.println(e);
		} catch (Exception e) {
			System.out.println(e);
		}
		return object;
	}
    
	public abstract void fromJSONObject(JSONObject obj);
    
	public abstract void parse(String arg);
	
	public abstract void animate();
	
	public abstract void loadModelTextures();
	
	public abstract Object3dContainer to3DModel();
	
	/**
	 * return a bitmap representing this marker
	 */
	public abstract Bitmap getBitmap();

	/**
	 * return the bitmap of the action icon of this marker
	 */
	public abstract Bitmap getActionBitmap() ;
	
	public abstract void OnActionIconTouch() ;
	
	/**
	 * Return the bearing to this marker, computed on first use.
	 * @return
	 */
	public double getBearing(){
		if (bearing==1000)
			calculateBearingDistance();
		return bearing;
	}
	
	/**
	 * return the distance in kilometers
	 * @return
	 */
	public double getDistance(){
		if (distance==1000)
			calculateBearingDistance();
		return distance;
	}

    /**
     * Location.distanceBetween writes the distance in metres into [0] and the initial bearing in
     * degrees into [1]. The distance is divided by 1000, so 2500 m is stored as 2.5.
     */
    private void calculateBearingDistance(){
    	ArShared ctx = ArActivity.getCtx();
    	double myLat = ctx.curLoc.getLatitude();
		double mylong = ctx.curLoc.getLongitude();
		double lat = mGeoLoc.getLatitude();
		double lng = mGeoLoc.getLongitude();	
		float[] bearingto = new float[2];
		Location.distanceBetween(myLat,mylong, lat, lng, bearingto);
		bearing=bearingto[1];
	    float distancef = bearingto[0]/1000;
		Log.d(TAG, "draw distance[" + distancef +"]");
		
	    distance = distancef;
    }
    
	public int getCloudColor() {
		return cloudColor;
	}

	public void setCloudColor(int cloudColor) {
		this.cloudColor = cloudColor;
	}

	public int getRadarNormalColor() {
		return radarNormalColor;
	}

	public void setRadarNormalColor(int radarNormalColor) {
		this.radarNormalColor = radarNormalColor;
	}

	public int getRadarSelectedColor() {
		return radarSelectedColor;
	}

	public void setRadarSelectedColor(int radarSelectedColor) {
		this.radarSelectedColor = radarSelectedColor;
	}
	
	public static Bitmap loadImageFromWeb(String url) {
        // This overload passes true, so it always downloads and never reads the cache.
        return loadImageFromWeb(url, true);
    }
	
	/**
	 * Recycles every cached web image and empties the cache. Bitmaps returned earlier must not be
	 * drawn afterwards.
	 */
	public static void recycleWebBitmaps(){
		Set<String> keys = imagesCache.keySet();
		for (String key: keys){
			Bitmap value = imagesCache.get(key);
			value.recycle();
		}
		imagesCache.clear();
	}

    /**
     * The cache is used only when newImage is false and an entry exists. Otherwise the image is
     * downloaded, decoded, stored under its URL (replacing any old entry) and returned. Any
     * failure, including a drawable that is not a BitmapDrawable, returns null and leaves the
     * cache unchanged.
     */
    public static Bitmap loadImageFromWeb(String url, boolean newImage) {
    	Bitmap tmp = null;
    	tmp = imagesCache.get(url);
    	if(tmp !=null && !newImage) {
			Log.d(TAG, "loadImageFromWeb load from cache[" + url +"]");
		} else {
    		try {
    		    Log.d(TAG, "loadImageFromWebOperations url[" + url +"]");
    			InputStream in = (InputStream) new URL(url).getContent();
    			Drawable d1;
    			try {
    				d1 = Drawable.createFromStream(in, "src name");
    			} finally {
    				// Closed in finally so the stream is released even when decoding throws.
    				in.close();
    			}
    			BitmapDrawable fa = (BitmapDrawable) d1;
    			imagesCache.put(url, fa.getBitmap());
    			
    			tmp = fa.getBitmap();
    		} catch (Exception e) {
    			Log.e(TAG, "oadImageFromWebOperations [" + e +"]");
    			tmp = null;
    		}
        }
    	
        return tmp;

    }

	
}
