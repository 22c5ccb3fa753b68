/*
 * Draws the overlay through the owning `ArActivity`: red error text when its error flag is set, or
 * else the activity's window and drawer manager.
 */
package org.gc.ar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import org.gc.ar.activity.ArActivity;

public class ArView
	extends View {
private static final String TAG = ArView.class.getName();
ArActivity arActivity;

public ArView(
	Context context) {
	super(context);

	try {
		// The context must be an `ArActivity`; any failure here goes to `doError`.
		arActivity = (ArActivity) context;
		arActivity.killOnError();
	} catch(Exception ex) {
		arActivity.doError(ex);
	}
}

@Override
protected void onDraw(
	Canvas canvas) {

	try {
		if(arActivity.fError) {
			Paint errPaint = new Paint();
			errPaint.setColor(Color.RED);
			errPaint.setTextSize(16f);
			// The label goes at (10,20) and the stored error text at (10,40), both 16px red.
			canvas.drawText("ERROR: ", 10, 20, errPaint);
			canvas.drawText("" + arActivity.fErrorTxt, 10, 40, errPaint);
		} else {
			arActivity.killOnError();
			Log.d(TAG, "onDraw getdWindow()[" + arActivity.getdWindow() + "]");
			// This frame's canvas is set on the window before the drawer manager draws, so drawing
			// lands on it.
			arActivity.getdWindow().setCanvas(canvas);
			this.arActivity.getDrawerManger().draw(
				this.arActivity.getdWindow());// lavora con una classe inviandogli
												// il
												// canvas!
		}

	} catch(Exception ex) {
		arActivity.doError(ex);
	}
}
}
