/*
 * Paints each frame of the AR overlay and turns screen taps into a selected marker. draw reads the
 * canvas size into the shared context and picks vertical or horizontal layout from the roll angle,
 * rotating the canvas for the vertical layout. It then paints the radar, the cloud of the selected
 * marker, a menu strip, and the status lines held in the static messages map. clickEvent projects
 * each marker to the screen and stores the first one hit in CloudDrawer's static fields. Menu
 * bitmaps come from a static cache keyed by resource id and guarded by a shared lock, and key
 * events are queued in uiEvents under its own monitor.
 */
package org.gc.ar.drawer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.gc.ar.ArShared;
import org.gc.ar.R;
import org.gc.ar.Utils;
import org.gc.ar.activity.ArActivity;

/**
 * Draws the radar, the cloud of the selected marker and the log messages,
 * and handles clicks on the markers.
 */
public class DrawerManager {
	private static final String TAG = DrawerManager.class.getName();
	boolean isInit=false;
	boolean frozen=false;
	int retry = 0;
	ArrayList<UIEvent> uiEvents = new ArrayList<UIEvent>();
	RadarDrawer radar = new RadarDrawer();
	private static HashMap<Integer, Bitmap> bitmapCache;
	public float addX = 0,addY = 0;
	/**
	 * Shared with DownloadManager, which writes under the key "downloading". Lines are drawn in
	 * HashMap value order, not insertion order.
	 */
	public static HashMap<String, String> messages = new HashMap<String, String>();
	ArShared ctx;
	CloudDrawer cloudDrawer;
	

	public DrawerManager() {
		this.ctx = ArActivity.getCtx();
		cloudDrawer = new CloudDrawer();
	}

	public void doStart(){
		ctx.state.nextLStatus=ArState.NOT_STARTED;
	}

	public boolean isInited() {
		return isInit;
	}
	
	public void draw(PaintScreen paintScreen) {
		//assuming width and height are of canvas
		ctx.height = paintScreen.getCanvas().getHeight();
		ctx.width = paintScreen.getCanvas().getWidth();
		double myZRotation = ctx.rollRotation;
		Log.d(TAG,"draw myZRotation["+myZRotation+"]");
		Log.d(TAG,"draw azimouth["+ctx.azimuthRotation+"]");
		// A roll above -45 counts as vertical. For example, -30 gives vertical and -60 gives
		// horizontal. Width and height are then swapped so that later layout uses the turned
		// dimensions.
		if (myZRotation > -45){
			ctx.vertical=true;
			ctx.height = paintScreen.getCanvas().getWidth();
			ctx.width = paintScreen.getCanvas().getHeight();
		}
		else
			ctx.vertical=false;
		
		if (ctx.vertical){
			// After the rotation and translation, the logical origin (0,0) lands on the physical
			// bottom-left corner (0, canvas height). The logical point (width, height) lands on
			// the physical top-right corner.
			paintScreen.getCanvas().rotate(-90, 0,0);
			paintScreen.getCanvas().translate(-ctx.width,0);
		}
		Log.d(TAG,"draw initi");
        
        Log.d(TAG,"draw vertical["+ctx.vertical+"]");
        Log.d(TAG,"draw width["+ctx.width+"]");
        Log.d(TAG,"draw height["+ctx.height+"]");
		
		//draw radar
		radar.view = this;
		paintScreen.paintRadar(radar,ctx.state);
		//draw only selected marker cloud
		cloudDrawer.drawCloudForSelectedMarker(paintScreen);

		// The vertical layout puts the menu across the bottom and the horizontal layout puts it
		// down the right edge. Both stop CANVAS_Y_OFFSIDE above the bottom and are MENU_WIDTH
		// thick.
		if(ctx.vertical){
			BitmapDrawable d = getDrawableBitmap(R.drawable.menu);
			d.setBounds(new Rect(0 ,ctx.height-CloudDrawer.CANVAS_Y_OFFSIDE-CloudDrawer.MENU_WIDTH, ctx.width, ctx.height-CloudDrawer.CANVAS_Y_OFFSIDE));
			d.draw(paintScreen.getCanvas());
		}
		else {
			BitmapDrawable d = getDrawableBitmap(R.drawable.menu_vert);
			d.setBounds(new Rect(ctx.width-CloudDrawer.MENU_WIDTH ,0, ctx.width, ctx.height-CloudDrawer.CANVAS_Y_OFFSIDE));
			d.draw(paintScreen.getCanvas());
		}

			//
			// Draw list of logs
			//
		drawLogs(paintScreen,ctx,paintScreen.getCanvas(),new LinkedList<String>(messages.values()));
	}
	
	/*
	 * Removes the markers lying beyond the current radius.
	 */
	private void drawMarkers(PaintScreen paintScreen) {
		float radius = Float.parseFloat(ctx.state.radius);
		for (int i=0;i<ctx.state.jLayer.markers.size();i++){
			MarkerA ma = ctx.state.jLayer.markers.get(i);
			Log.d(TAG,  "drawMarkers marker distance["+ma.getDistance()+"]");
			Log.d(TAG,  "drawMarkers radius["+radius+"]");
			if (!(ma.getDistance()<radius)){
				ctx.state.jLayer.markers.remove(ma);
				// Stepping back after a removal keeps the next marker, which shifted into this
				// slot, from being skipped. A marker is removed when its distance is not below the
				// radius, both in kilometres.
				i--;
			}
		}
	}
	
	/**
	 * The first call for an id loads the drawable from resources and caches its Bitmap. Later
	 * calls wrap the cached Bitmap in a new BitmapDrawable, so each caller sets its own bounds
	 * while the pixels are shared.
	 */
	public static BitmapDrawable getDrawableBitmap(int resId){
		synchronized(lock){
	        Resources resources = ArActivity.getCtx().getCtx().getResources();
	        BitmapDrawable result;
	        if(bitmapCache.containsKey(resId)){
	        	result = new BitmapDrawable(bitmapCache.get(resId));
	        } else {
	        	result = (BitmapDrawable)(resources.getDrawable(resId));
	            bitmapCache.put(resId,result.getBitmap());
	        }
	        result.setAntiAlias(true);
			result.setFilterBitmap(true);
			result.setDither(true);
	        return result;
    	}

	}

	/**
	 * Created in the static block and used by both the cache reader and recycleBitmaps.
	 */
	private static Object lock;
	static {
	        if(bitmapCache == null)
	        	bitmapCache = new HashMap<Integer, Bitmap>();
	        lock = new Object();
	}
	
	/**
	 * Recycles every cached bitmap and starts an empty map, so the next request reloads from
	 * resources. Drawables obtained before this call share the recycled bitmaps and must not be
	 * drawn afterwards.
	 */
	public static void recycleBitmaps(){
		synchronized(lock){
		Set<Integer> keys = bitmapCache.keySet();
			for (Integer key: keys){
				Bitmap value = bitmapCache.get(key);
				value.recycle();
			}
			bitmapCache.clear();
			bitmapCache = new HashMap<Integer, Bitmap>();
		}
	}
	
	/**
	 * Draws one message per row, spaced textSize apart. The vertical layout starts right of the
	 * radar, with row i at 10dp + textSize*(i+1) + 1. The horizontal layout starts at x =
	 * textSize, with row i at 40dp + textSize*i + 1.
	 */
	public static void drawLogs(PaintScreen dw,ArShared ctx,Canvas canvas,List<String> logstSring){
		canvas.save();
		int textSize = (int) Utils.dipToPx(14);
		dw.setColor(Color.WHITE);
		dw.setFill(true);
		dw.setFontSize(textSize);
		for (int i=0;i<logstSring.size();i++) {
			if (ArActivity.getCtx().vertical){
				float tmp = textSize+RadarDrawer.centerX;
				dw.paintText(RadarDrawer.RADIUS+tmp, (float)Utils.dipToPx(10)+textSize+textSize*i+1, logstSring.get(i));

			}
			else {
				dw.paintText(textSize, (float)Utils.dipToPx(30)+(float)Utils.dipToPx(10)+textSize*i+1, logstSring.get(i));
			}
		}
		
		canvas.restore();		
	}

	/**
	 * Each marker's clickable area is a 50 px square whose left edge sits 10 px left of the
	 * projected x. The first marker hit wins. For example, a projection of (100, 200) gives minX
	 * 90 and minY 120, so a tap at (120, 150) selects it.
	 */
	public void clickEvent(float x, float y){

		Log.d(TAG,"clickEvent click x["+x+"]"+"  y["+y+"]");
		MarkerA selectedMa = null;
		ArrayList<MarkerA> markers = ctx.state.jLayer.markers;
		for (MarkerA marker : markers) {
			float result[]= new float[3];
			Utils.getProjectedPoints(marker.to3DModel().position(), result );
			int maxY = ctx.height;
			if (ctx.vertical)
				maxY = ctx.width;
			Log.d(TAG,"clickEvent Marker ######## ["+marker.mTitle+"]");
			{
				/*
				 *  Click correction factors: pixel offsets and size of the clickable
				 *  area around the projected marker position.
				 */
				int clickValidRange = 50; // side of the clickable area, in px
				int XCorrectionFactor = -10;
				float YCorrectionFactor = 0;

				// Minimum Y value of the point area to be clicked. Calculated the Y value from Min3D Axis to Canvas Axis
				double minY = 320 - result[1] + YCorrectionFactor;
				Log.d(TAG,"clickEvent minY["+minY+"]");

				// minX value of the point area to be clicked
				double minX = result[0] + XCorrectionFactor;
				Log.d(TAG,"clickEvent minX["+minX+"]");
				// Point Area
				double maxX = minX + clickValidRange;
				double maxY_recorded = minY + clickValidRange;
				// Check for click
				if ( x > minX && x < maxX && y > minY && y < maxY_recorded ) {
					selectedMa = marker;
					Log.d(TAG,"clickEvent selection valid, clicked marker ["+marker.mTitle+"]");
					break;


				}
			}
		}
		// A miss clears isClick but leaves selectedMarker set.
		if (selectedMa!=null){
			CloudDrawer.selectedMarker=selectedMa;
			CloudDrawer.isClick=true;
		} else if (CloudDrawer.isClick){
			CloudDrawer.isClick=false;
		}
	}

	
	/**
	 * Rotates (x, y) by a radians about the origin. For example, a = π/2 turns (1, 0) into about
	 * (0, 1).
	 */
	public static void rotatePoint(float a, float x, float y, float[]result){
		result[0]=(float) (x* Math.cos(a) - y*Math.sin(a) );
		result[1]=(float) (x* Math.sin(a) + y*Math.cos(a) );
	}

	/**
	 * Same rotation, but about (cx, cy): the point is shifted to the origin, rotated, then shifted
	 * back.
	 */
	public static void rotatePoint(float a, float x, float y,float cx, float cy, float[]result){
		x -= cx;
		y -= cy;
		result[0]=(float) (x*Math.cos(a) - y*Math.sin(a) );
		result[1]=(float) (x*Math.sin(a) + y*Math.cos(a) );
		result[0]+=cx;
		result[1]+=cy;
	}
	
    boolean handleClickEvent(ClickEvent evt) {

        boolean evtHandled = false;

        if (ctx.state.nextLStatus == ArState.DONE) {
			for (int i = ctx.state.jLayer.markers.size() - 1; i >= 0 && !evtHandled; i--) {
				MarkerA a = ctx.state.jLayer.markers.get(i);
				
			}

        }
        
        return evtHandled;
    }

	
	/**
	* Draws the text centered at (x, y), optionally over a boxed background.
	*/
	void radarText(PaintScreen dw,String txt, float x,float y,boolean bg) {
		float padw=4,padh=2;
		float w = dw.getTextWidth(txt) + padw*2;
		float h = dw.getTextAsc() + dw.getTextDesc() + padh*2;
		if (bg) {
			dw.setColor(Color.rgb(0, 0, 0));
			dw.setFill(true);
			dw.paintRect(x-w/2, y-h/2, w, h);
			dw.setColor(Color.rgb(255, 255, 255));
			dw.setFill(false);
			dw.paintRect(x-w/2, y-h/2, w, h);
		}
		dw.paintText(x-w/2 + padw, y-h/2 + padh + dw.getTextAsc(), txt);
	}

	public void keyEvent(int keyCode){
        // Adding and clearing events both lock uiEvents, so queue changes from different threads
        // do not interleave.
        synchronized(uiEvents) {
			uiEvents.add(new KeyEvent(keyCode));
        }
	}

    public void clearEvents() {
        synchronized(uiEvents) {
			uiEvents.clear();
        }
    }
}
