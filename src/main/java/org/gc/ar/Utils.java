/*
 * Holds static helpers for the AR view: parsing action strings, formatting distances, 2D hit and
 * angle tests, rotating a 3D point around another, and projecting a 3D point to screen pixels. The
 * projection and dip conversion read shared state from ArActivity.getCtx(), so they only work once
 * that context and its scene camera exist.
 */
package org.gc.ar;

import android.content.res.Resources;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.TypedValue;

import min3d.core.Scene;
import min3d.vos.FrustumManaged;
import min3d.vos.Number3d;

import org.gc.ar.activity.ArActivity;

/** 
 * Utility per fornire le utilities per la contestualizzazione
 */
public class Utils {
	private static final String TAG = Utils.class.getName();
	
	/**
	 * Parsea un'azione
	 * @param action stringa da parsare
	 * @return azione parsata
	 */
	public static String parseAction(String action) {
		// Keeps the text after the first colon, trimmed; e.g. "open: foo " gives "foo". With no
		// colon indexOf is -1, so the whole string is trimmed.
		return action.substring(action.indexOf(':')+1, action.length()).trim();
	}
	
	/**
	 * 
	 * @param meters
	 * @return A string representing the distance in meters or kilometres
	 */
	public static String formatDist(float meters) {
		// Examples: 850 gives "850m", 2345 gives "2.3km", 12500 gives "12km" (truncated, not
		// rounded).
		if (meters < 1000) {
			return ((int)meters) + "m";
		} else if (meters < 10000) {
			return formatDec(meters/1000f, 1) + "km";
		} else {
			return ((int)(meters/1000f)) + "km";
		}
	}
	
	/**
	 * 
	 * @param val
	 * @param dec
	 * @return A string representing a floating point value, with decimal points.
	 */
	static String formatDec(float val, int dec) {
		// Rounds half up on the scaled value; e.g. val 2.345, dec 1: 23.45+0.5=23.95 truncates to
		// 23, so front 2, back 3, giving "2.3".
		int factor = (int) Math.pow(10, dec);
		
		int front = (int)(factor * val + 0.5f) / factor;
		int back = (int)Math.abs(factor * val + 0.5f) % factor;
		
		return front + "." + back;
	}
	
	public static boolean pointInside(float P_x, float P_y, float r_x,
			  float r_y, float r_w, float r_h) {
			 // Bounds are strict, so a point exactly on an edge is outside.
			 return (P_x > r_x && P_x < r_x + r_w && P_y > r_y && P_y < r_y + r_h);
			}

	public static float getAngle(float center_x, float center_y, float post_x, float post_y) {
		float tmpv_x = post_x - center_x;
		float tmpv_y = post_y - center_y;
		float d = (float) Math.sqrt(tmpv_x * tmpv_x + tmpv_y * tmpv_y);
		float cos = tmpv_x / d;
		// acos gives 0..180 degrees from the positive x axis; the sign is set from the y offset
		// below. If both points coincide d is 0 and the result is NaN.
		float angle = (float) Math.toDegrees(Math.acos(cos));
		if (tmpv_y < 0) {
			angle = -1 * angle;
		}
		return angle;
	}
	
	public static void rotate(Number3d target, Number3d position, int rotX, int rotY, int rotZ) {
		// Offset of target from the pivot; target is changed in place.
		Number3d vVector = Number3d.subtract(target, position);
		if (rotX != 0) {
			target.z = (float) (position.z + Math.sin(Math.toRadians(rotX)) * vVector.y + Math.cos(Math.toRadians(rotX)) * vVector.z);
			target.y = (float) (position.y + Math.cos(Math.toRadians(rotX)) * vVector.y - Math.sin(Math.toRadians(rotX)) * vVector.z);
			// Recomputed so the next axis rotates the already-rotated offset, applying X, then Y,
			// then Z.
			vVector = Number3d.subtract(target, position);
		}
		if (rotY != 0) {
			target.z = (float) (position.z + Math.sin(Math.toRadians(rotY)) * vVector.x + Math.cos(Math.toRadians(rotY)) * vVector.z);
			target.x = (float) (position.x + Math.cos(Math.toRadians(rotY)) * vVector.x - Math.sin(Math.toRadians(rotY)) * vVector.z);
			vVector = Number3d.subtract(target, position);
		}
		if (rotZ != 0) {
			target.x = (float) (position.x + Math.sin(Math.toRadians(rotZ)) * vVector.y + Math.cos(Math.toRadians(rotZ)) * vVector.x);
			target.y = (float) (position.y + Math.cos(Math.toRadians(rotZ)) * vVector.y - Math.sin(Math.toRadians(rotZ)) * vVector.x);
		}
	};

	public static void getProjectedPoints(Number3d position, float[] result) {
		float [] projectionMatrix = new float[16];		 
        int height, width;
        // In vertical mode the stored width and height are swapped to match the screen
        // orientation.
        if (ArActivity.getCtx().vertical) {
        	height = ArActivity.getCtx().width;
        	width = ArActivity.getCtx().height;        	
        }else{
        	height = ArActivity.getCtx().height;
        	width = ArActivity.getCtx().width;
        }
        int [] view = new int[4];
        view[2] = width;
        view[3] = height;
        
        Scene scene = ArActivity.getCtx().ctx.scene;
        FrustumManaged vf = scene.camera().frustum;       
        float n =vf.shortSideLength()/2;
        
        
        float _surfaceAspectRatio = (float)width / (float)height;
        float lt = vf.horizontalCenter()-n * _surfaceAspectRatio;
        float rt = vf.horizontalCenter()+n * _surfaceAspectRatio;
        float btm =  vf.verticalCenter()-n * 1;
        float top = vf.verticalCenter() + (n * 1);
        // For wide surfaces all bounds shrink by the aspect ratio, keeping the short side at the
        // frustum's short side.
        if (_surfaceAspectRatio > 1) {
            lt *= (1/_surfaceAspectRatio);
            rt *= (1/_surfaceAspectRatio);
            btm *= (1/_surfaceAspectRatio);
            top *= (1/_surfaceAspectRatio);
        }
       Matrix.frustumM(projectionMatrix,0, lt, rt, btm, top, vf.zNear(), vf.zFar());
       // Uses ArActivity's matrix R as the model-view; result receives window x, y, z, with the
       // viewport origin at 0,0.
       GLU.gluProject(position.x, position.y, position.z, ArActivity.getCtx().R, 0, projectionMatrix, 0, view, 0, result, 0);
	}
	
	public static float dipToPx(int dip) {
		Resources r = ArActivity.getCtx().getCtx().getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		return px;
	}
	
}
