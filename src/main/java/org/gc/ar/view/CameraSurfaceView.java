/*
 * Shows the live camera preview on a surface, driven by the surface callbacks. `surfaceCreated`
 * opens the camera and binds it to the holder, `surfaceChanged` picks a preview size and starts
 * the preview, and `surfaceDestroyed` stops and releases it. The `camera` field is shared between
 * these steps. With `ArActivity.TEST` set, `surfaceChanged` paints a fixed image instead.
 */
package org.gc.ar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

import org.gc.ar.R;
import org.gc.ar.activity.ArActivity;
import org.gc.ar.drawer.DrawerManager;

public class CameraSurfaceView
	extends SurfaceView
	implements SurfaceHolder.Callback {
private static final String TAG = CameraSurfaceView.class.getName();

ArActivity app;
SurfaceHolder holder;
Camera camera;

public CameraSurfaceView(
	Context context,
	AttributeSet attrs) {
	super(context, attrs);
	try {
		// All exceptions are swallowed; if the context is not an `ArActivity`, `app` stays null.
		app = (ArActivity) context;

		holder = getHolder();
		holder.addCallback(this);
		if(!ArActivity.TEST) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	} catch(Exception ex) {
	}
}

public CameraSurfaceView(
	Context context) {
	super(context);
	try {
		app = (ArActivity) context;

		holder = getHolder();
		holder.addCallback(this);
		if(!ArActivity.TEST) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	} catch(Exception ex) {
	}
}

@Override
public void surfaceCreated(
	SurfaceHolder hd) {
	try {

		// Stops and releases any camera still held before opening a new one.
		if(camera != null) {
			try {
				camera.stopPreview();
			} catch(Exception ex) {

			}
			try {
				camera.release();
			} catch(Exception ex) {

			}
			camera = null;
		}
		camera = Camera.open();
		camera.setPreviewDisplay(hd);
	} catch(Exception ex) {
		// On failure the camera is released and left null; the next `surfaceChanged` then fails
		// inside its own try and only logs it.
		try {
			if(camera != null) {
				try {
					camera.stopPreview();
				} catch(Exception exc) {

				}
				try {
					camera.release();
				} catch(Exception exc) {

				}
				camera = null;
			}
		} catch(Exception exc) {

		}
	}
}

@Override
public void surfaceDestroyed(
	SurfaceHolder hd) {

	try {
		if(camera != null) {
			try {
				camera.stopPreview();
			} catch(Exception ex) {

			}
			try {
				camera.release();
			} catch(Exception ex) {

			}
			camera = null;
		}
	} catch(Exception ex) {
		ex.printStackTrace();
	}
}

@Override
public void surfaceChanged(
	SurfaceHolder hd,
	int format,
	int w,
	int h) {

	Log.d(TAG, "surfaceChanged width[" + w + "]");
	Log.d(TAG, "surfaceChanged height[" + h + "]");

	if(ArActivity.TEST) {
		BitmapDrawable bit = DrawerManager.getDrawableBitmap(R.drawable.terni_palazzo_spada);
		Canvas canvas = hd.lockCanvas();
		// The image is stretched to fill the whole canvas.
		canvas.drawBitmap(bit.getBitmap(), null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		hd.unlockCanvasAndPost(canvas);
	} else {

		try {
			Camera.Parameters params = camera.getParameters();

			Log.d(TAG, "surfaceChanged width[" + w + "]");
			Log.d(TAG, "surfaceChanged height[" + h + "]");

			// The camera takes only a size of its own list: the one nearest to the surface.
			List<Camera.Size> sizes = params.getSupportedPreviewSizes();
			// Closest means the least summed width and height difference. For an 800x480 surface,
			// 640x480 (160) wins over 1280x720 (720). On a tie the earlier size stays, since the
			// test is strict.
			Camera.Size size = sizes.get(0);
			for(Camera.Size s : sizes) {
				if(Math.abs(s.width - w) + Math.abs(s.height - h) < Math.abs(size.width - w) + Math.abs(size.height - h)) {
					size = s;
				}
			}
			params.setPreviewSize(size.width, size.height);
			// Parameters are applied before the preview starts.
			camera.setParameters(params);

			camera.startPreview();
		} catch(Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "surfaceChanged[" + ex + "]");
		}
	}
}

}
