/*
 * Wraps the canvas of the current HUD frame and the single Paint every drawing call uses. A
 * colour, fill or font size set by one drawer stays in force for the next call until someone
 * changes it. setCanvas must be called before any paint method, or the drawing calls have no
 * canvas.
 */
package org.gc.ar.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The HUD canvas of the current frame, with the one Paint the drawers share.
 */
public class PaintScreen {

	Canvas canvas;
	Paint paint = new Paint();

	public PaintScreen() {
		// The defaults are 16 px text, anti-aliased, opaque white, outline only.
		paint.setTextSize(16);
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.STROKE);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setFill(boolean fill) {
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	public void setFontSize(float size) {
		paint.setTextSize(size);
	}

	public void paintText(float x, float y, String text) {
		canvas.drawText(text, x, y, paint);
	}

	public void paintRect(float x, float y, float width, float height) {
		// Takes a width and height, unlike Canvas.drawRect, which wants the right and bottom
		// edges.
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void paintCircle(float x, float y, float radius) {
		canvas.drawCircle(x, y, radius, paint);
	}

	public float getTextWidth(String text) {
		return paint.measureText(text);
	}

	public float getTextAsc() {
		// Paint.ascent is negative above the baseline, so its sign is flipped to give a positive
		// height.
		return -paint.ascent();
	}

	public float getTextDesc() {
		return paint.descent();
	}

	public void paintRadar(RadarDrawer radar, ArState state) {
		radar.paint(this, state);
	}
}
