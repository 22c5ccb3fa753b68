/*
 * Draws a loading icon in the bottom-right corner, turned one step further on each redraw. A
 * background thread calls `postInvalidate` about 12 times a second and stops when the view leaves
 * its window. `setDrawing(false)` blanks the view while redraws go on. `dipToPx` uses the static
 * context saved by the last constructed instance.
 */
package org.gc.near.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import org.gc.near.R;

public class AnimatedGifLight
	extends View {
private static final String TAG = AnimatedGifLight.class.getName();

/**
 * Current step, 1..FRAME_RATE, advanced once per draw.
 */
int frame = 0;
static Context context;
Bitmap loader = null;
Bitmap bg = null;
Paint paint;
Thread animator;
/**
 * Both redraws per second and steps per turn, so the icon makes about one turn per second.
 */
private static final int FRAME_RATE = 12;
boolean isDrawing = true;
public static int DEFAULT_BOTTOM_PADDING = 50;
public static int DEFAULT_RIGHT_PADDING = 25;
private int bottomPadding;
private int rightPadding;

public AnimatedGifLight(
	Context context,
	AttributeSet attrs) {

	super(context, attrs);
	init(context);
}

public AnimatedGifLight(
	Context context,
	AttributeSet attrs,
	int bottomPadding,
	int rightPadding) {
	super(context, attrs);
	init(context);
	// Set after `init`, because `init` resets both paddings to the defaults.
	this.bottomPadding = bottomPadding;
	this.rightPadding = rightPadding;
}

private void init(
	Context context) {
	Resources res = context.getResources();
	AnimatedGifLight.context = context;

	bottomPadding = DEFAULT_BOTTOM_PADDING;
	rightPadding = DEFAULT_RIGHT_PADDING;

	BitmapDrawable bDraw = (BitmapDrawable) res.getDrawable(R.drawable.loadinfo);
	bDraw.setAntiAlias(true);
	bDraw.setFilterBitmap(true);
	bDraw.setDither(true);

	paint = new Paint();
	paint.setAntiAlias(true);
	paint.setFilterBitmap(true);

	loader = bDraw.getBitmap();

	Log.d("", "created");

	// redraws the spinner FRAME_RATE times per second, until the view leaves its window
	animator = new Thread(new Runnable() {
		int totMillisencods = 1000;
		// Integer division: 1000 / 12 = 83 ms between redraws.
		int sleep = totMillisencods / FRAME_RATE;

		@Override
		public void run() {
			while(true) {
				try {
					Thread.sleep(sleep);
				} catch(InterruptedException e) {
					// The interrupt from `onDetachedFromWindow` is the only exit from the loop.
					return;
				}
				postInvalidate();
			}
		}
	});
	animator.start();

}

@Override
protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	animator.interrupt();
}

public boolean isDrawing() {
	return isDrawing;
}

public void setDrawing(
	boolean isDrawing) {
	this.isDrawing = isDrawing;

}

@Override
protected void onDraw(
	Canvas canvas) {

	if(isDrawing) {

		frame++;

		if(frame > FRAME_RATE) {
			frame = 1;
		}

		// The icon's center lies rightPadding and bottomPadding dp in from the canvas's right and
		// bottom edges.
		int centerX = canvas.getWidth() - (int) dipToPx(rightPadding);
		int centerY = (int) (canvas.getHeight() - dipToPx(bottomPadding));

		canvas.save();
		// Each step is -30 degrees: frame 3 gives -90, and frame 12 gives -360, a full turn.
		canvas.rotate(-360 / FRAME_RATE * frame, centerX, centerY);

		Bitmap src = loader;
		// A 40dp square centered on the rotation point.
		RectF dst = new RectF(centerX - dipToPx(20), centerY - dipToPx(20), centerX + dipToPx(20), centerY + dipToPx(20));
		canvas.drawBitmap(src, null, dst, paint);

		// Restores the canvas so the rotation does not affect later drawing.
		canvas.restore();
	}
}

public static float dipToPx(
	int dp) {
	Resources r = context.getResources();

	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

	return px;
}
}
