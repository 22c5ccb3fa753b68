package org.gc.ar.drawer;

import android.graphics.Color;

import org.gc.ar.ArShared;
import org.gc.ar.Utils;
import org.gc.ar.activity.ArActivity;

/**
 * Radar in the top left corner of the HUD: one dot per marker, placed by its bearing relative to
 * the azimuth and by its distance relative to the radius.
 */
public class RadarDrawer {
	private static final String TAG = RadarDrawer.class.getName();

	/** radius of the radar disc, px */
	public static float RADIUS = Utils.dipToPx(40);
	/** centre of the disc, px from the left (and from the top) */
	public static float centerX = RADIUS + Utils.dipToPx(4);

	/** the DrawerManager drawing this frame */
	DrawerManager view;

	void paint(PaintScreen dw, ArState state) {
		ArShared ctx = ArActivity.getCtx();
		float radius = Float.parseFloat(state.radius);
		float centerY = centerX;

		dw.setFill(true);
		dw.setColor(Color.argb(100, 0, 0, 200));
		dw.paintCircle(centerX, centerY, RADIUS);
		dw.setFill(false);
		dw.setColor(Color.argb(180, 255, 255, 255));
		dw.paintCircle(centerX, centerY, RADIUS);

		float[] point = new float[2];
		dw.setFill(true);
		for (MarkerA marker : state.jLayer.markers) {
			float distance = (float) marker.getDistance() / radius;
			if (distance > 1) {
				continue;
			}
			// a nord del centro alla sua distanza, poi ruotato del bearing relativo all'azimuth
			double angle = Math.toRadians(marker.getBearing() - ctx.azimuthRotation);
			DrawerManager.rotatePoint((float) angle, 0, -distance * RADIUS, point);
			dw.setColor(marker == CloudDrawer.selectedMarker ? marker.getRadarSelectedColor() : marker.getRadarNormalColor());
			dw.paintCircle(centerX + point[0], centerY + point[1], Utils.dipToPx(2));
		}

		dw.setFontSize(Utils.dipToPx(10));
		view.radarText(dw, Utils.formatDist(radius * 1000), centerX, centerY + RADIUS + Utils.dipToPx(8), true);
	}
}
