/*
 * Lets the user pick the near and far limits of the AR view with two seek bars, then restarts the
 * AR screen with them. Bar positions map to distances through an exponential curve, so equal bar
 * steps cover short distances finely and long ones coarsely. onCreate reads the current limits
 * from ArActivity's shared state, the shared listener keeps the lower bar below the upper one, and
 * SetZoomLevel writes both back as strings. The OK button saves the bars, appends both limits to
 * the download URL and relaunches ArActivity with it.
 */
package org.gc.ar.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import org.gc.ar.R;
import org.gc.ar.Utils;
import org.gc.ar.drawer.MarkerA;

public class OptionsActivity extends Activity {
	
	private static final String TAG = OptionsActivity.class.getName();
	
	/**
	 * Base of the curve; both conversion methods must use the same base to stay inverse to each
	 * other.
	 */
	private static final int EXPONENTIAL_SEEK_VALUE=3;
	
	/**
	 * Static, so the levels outlive the activity, but onCreate overwrites both from the shared
	 * state on every start.
	 */
	private static int maxBarLevel = 65;
	private static int minBarLevel = 65;
	
	private SeekBar distanceSeekBarMax;
	private SeekBar distanceSeekBarMin;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.options);
		
		distanceSeekBarMax = (SeekBar) findViewById(R.id.distance_seekbar_max);
		distanceSeekBarMin = (SeekBar) findViewById(R.id.distance_seekbar_min);
		
		//set seek bar
		maxBarLevel=barValueFromDistance(ArActivity.getCtx().state.radius);
		// Truncation makes a round trip lossy: a stored 10 gives bar 41, which reads back as about
		// 9.04.
		minBarLevel=barValueFromDistance(ArActivity.getCtx().state.start);
		distanceSeekBarMax.setProgress(maxBarLevel);
		distanceSeekBarMin.setProgress(minBarLevel);
		
		Log.d(TAG, "onCreate distanceSeekBar["+distanceSeekBarMax+"]");
		
		distanceSeekBarMax.setOnSeekBarChangeListener(myZoomBarOnSeekBarChangeListener);
		distanceSeekBarMin.setOnSeekBarChangeListener(myZoomBarOnSeekBarChangeListener);
		
		
		Button optionsOk = (Button) findViewById(R.id.optionsOk);
		final Activity a = this;
		optionsOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Takes the bars as shown, also when a key moved them without a drag.
				SetZoomLevel();
				Intent myIntent = new Intent(a, ArActivity.class);
				myIntent.setAction(Intent.ACTION_VIEW);
				
				
				String url = ArActivity.getCtx().getDownloadUrl();
				String radius = ArActivity.getCtx().state.radius;
				String start = ArActivity.getCtx().state.start;
				try{
					if(url.contains("?"))
						url+="&radius="+Float.parseFloat(radius)*1000;
					else
						url+="?radius="+Float.parseFloat(radius)*1000;
					
					// Joined with '&' because the step above already opened the query. The URL
					// gets the stored values times 1000, and a value that fails to parse stops the
					// appending at that point.
					url+="&start="+Float.parseFloat(start)*1000;
				
				}catch(Exception e){
					Log.e(TAG, "onClick ["+e+"]");
				}
				
				myIntent.setData(Uri.parse(url));
				MarkerA.setMarkerClass(MarkerA.getMarkerClass());
				startActivity(myIntent);
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"onResume [init]");
	}
	

	/**
	 * Replaces only the bar the listener treats as the maximum; any other bar reaching the
	 * listener is handled as the minimum.
	 */
	public synchronized void setDistanceSeekBar(SeekBar distanceSeekBar) {
		OptionsActivity.this.distanceSeekBarMax = distanceSeekBar;
	}
	
	public SeekBar.OnSeekBarChangeListener myZoomBarOnSeekBarChangeListener
		 = new SeekBar.OnSeekBarChangeListener() {
	
		Toast t;
		
		int changeCount=0;
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			//set local variable used to draw screen 
			if( seekBar == distanceSeekBarMax){
				maxBarLevel = seekBar.getProgress();
				float newRadius = OptionsActivity.this.distanceFromBarValue(maxBarLevel);
				
				//update screen and toast
				Log.d(TAG,"onProgressChanged distanceSeekBarMax["+fromUser+"]");
				// Keys and accessibility change the bar without a drag, so there is no toast.
				if(fromUser && t!=null){
					t.setText( new StringBuilder(getString(R.string.max_distance))
						.append(" : ")
						.append(Utils.formatDist(newRadius*1000)).toString());
				}
				
				// Keeps min strictly below max: dragging max to 30 while min is 40 moves min to
				// 29. That setProgress fires this listener again for the other bar, where the
				// check fails and the chain stops.
				if(minBarLevel>=maxBarLevel){
					minBarLevel=maxBarLevel-1;
					distanceSeekBarMin.setProgress(minBarLevel);
				}
			}else{
				minBarLevel = seekBar.getProgress();
				float newStart = OptionsActivity.this.distanceFromBarValue(minBarLevel);
				
				//update screen and toast
				Log.d(TAG,"onProgressChanged distanceSeekBarMin["+fromUser+"]");
				if(fromUser && t!=null){
					t.setText( new StringBuilder(getString(R.string.min_distance))
						.append(" : ")
						.append(Utils.formatDist(newStart*1000)).toString());
				}
				
				if(minBarLevel>=maxBarLevel){
					maxBarLevel=minBarLevel+1;
					distanceSeekBarMax.setProgress(maxBarLevel);
				}				
			}
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {			
			t = Toast.makeText(seekBar.getContext(), "Radius: ", Toast.LENGTH_LONG);
			t.show(); 
		}
		
		// Saves the distances as soon as a drag ends, so the shared state follows the bars even
		// before OK is pressed.
		public void onStopTrackingTouch(SeekBar seekBar) {
			t.cancel();
			SetZoomLevel();
			
		}
	};

	private void SetZoomLevel() {
		maxBarLevel = distanceSeekBarMax.getProgress();
		minBarLevel = distanceSeekBarMin.getProgress();
		float newRadius = OptionsActivity.this.distanceFromBarValue(maxBarLevel);
		float newStart = OptionsActivity.this.distanceFromBarValue(minBarLevel);
		
		ArActivity.getCtx().state.radius=String.valueOf(newRadius);
		
		ArActivity.getCtx().state.start=String.valueOf(newStart);
	}
	
	private float distanceFromBarValue(int myZoomLevel) {
		Log.d(TAG,"radiusFromZoom ["+myZoomLevel+"]");
		float x = myZoomLevel/10.0f;
		Log.d(TAG,"radiusFromZoom x inversion["+x+"]");					
		// distance = 3^(bar/10) / 10: bar 0 gives 0.1, bar 65 gives about 126.
		x=(float) (Math.pow(EXPONENTIAL_SEEK_VALUE, x))/10.0f;
		Log.d(TAG,"radiusFromZoom x after function["+x+"]");
		
		return x;
	}
	
	private int barValueFromDistance(String distance) {
		float x=Float.parseFloat(distance)*10;
		Log.d(TAG,"zoomFromRadius radius["+x+"]");
		
		// Inverse of distanceFromBarValue: bar = log3(distance × 10) × 10, truncated by the int
		// cast.
		x=(float)((Math.log(x) / Math.log(EXPONENTIAL_SEEK_VALUE)*10));
		Log.d(TAG,"zoomFromRadius zooom["+x+"]");
		
		return (int) x;
	}

	
}
