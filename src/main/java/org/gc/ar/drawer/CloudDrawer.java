/*
 * Paints an info panel along the bottom of the screen for the selected marker. The panel holds a
 * rounded box and a small triangle at the marker's projected position, plus its image, distance,
 * bold title, an optional action icon and wrapped body text. drawCloudForSelectedMarker drives
 * each paint. drawCloudRectangle sets the static cloud_top_y, cloud_bottom_y and cloud_right_x
 * bounds, and drawImageAndTexts then lays everything out against them, so the two must run in that
 * order. MENU_WIDTH is taken off the bottom in vertical mode and off the right edge otherwise.
 */
package org.gc.ar.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import min3d.core.Object3d;
import min3d.vos.Number3d;

import org.gc.ar.ArShared;
import org.gc.ar.R;
import org.gc.ar.Utils;
import org.gc.ar.activity.ArActivity;

public class CloudDrawer {
	private static final  String TAG = CloudDrawer.class.getName();
	/**
	 * Initialized here as well as in the constructor because the CLOUD_HEIGHT initializer below
	 * reads ctx.height, and field initializers run in order before the constructor body.
	 */
	ArShared ctx = ArActivity.getCtx();
	/**
	 * Null until a marker with an action bitmap is drawn; afterwards it keeps the last drawn
	 * rectangle even when later markers have none.
	 */
	public static RectF  navigaButtonRect;
	public static final int CANVAS_Y_OFFSIDE = 0;
	public  final int CLOUD_MARGIN = 8;
	public  final int CLOUD_PADDING = 8;
	public  final int CLOUD_CORNER_RADIUS = 6;
	public  final int POI_IMAGE_WIDTH = 70;
	/**
	 * TITLE_TEXT_SIZE and TEXT_SIZE are written in dp here but converted to pixels once in the
	 * static block, so they are pixel sizes after the class loads.
	 */
	public  static  int TITLE_TEXT_SIZE = 14;
	public  static  int TEXT_SIZE = 11;
	public  float CLOUD_HEIGHT_scale_facetor=1f;
	public  int CLOUD_HEIGHT =  (int)(ctx.height/4.6f);
	public  final int CLOUD_TRIANGLE_WIDTH = 18;
	public  final int MAX_TEXT_LINES_ON_LANDSCAPE = 2;
	public  final int MAX_TEXT_LINES_ON_PORTRAIT = 4;
	public final float IMAGE_PREVIEW_BORDER_SIZE = 1.0f;
	public static int cloud_top_y;
	public static int cloud_bottom_y;
	public static int cloud_right_x;
	public static int MENU_WIDTH=0;
	public static boolean isClick=false;
	public static MarkerA selectedMarker = null; //Marker to draw
	public ArState state;

	static {
		Bitmap	bm = DrawerManager.getDrawableBitmap(R.drawable.menu_vert).getBitmap();
		float ne_w = bm.getWidth();
		float ne_h = bm.getHeight();
		// Text sizes are given in dp, convert them once to px
		TITLE_TEXT_SIZE = (int)Utils.dipToPx(TITLE_TEXT_SIZE);
		TEXT_SIZE = (int)Utils.dipToPx(TEXT_SIZE);
	}

	public CloudDrawer() {
		ctx = ArActivity.getCtx();
		state=ctx.state;
	}

	public void drawCloudForSelectedMarker(PaintScreen dw){
		// Recomputed on every draw. For example, height 800 gives 173, and the vertical 0.9 factor
		// then gives 155, because the compound assignment truncates to int.
		CLOUD_HEIGHT =  (int)(ctx.height/4.6f);
		CLOUD_HEIGHT_scale_facetor = ctx.vertical ? .9f : 1f;
		CLOUD_HEIGHT*=CLOUD_HEIGHT_scale_facetor;
		Log.d(TAG,"CloudDrawer height["+ctx.height+"]");

		// The height is refreshed even when no marker is selected, but nothing is painted without
		// one.
		final int height = ctx.height, width = ctx.width;
		if(selectedMarker!=null){
			float realX, realY;
			Paint cloudP = null;
			Canvas ca = dw.getCanvas();
			// Draw cloud
			cloudP = drawCloudRectangle(height, width, ca);

			//Draw triangle
			Bitmap bm = selectedMarker.getBitmap();
			Object3d gPos = selectedMarker.to3DModel();
			// Marker projected x,y screen pos
			float[] temp = new float[3];
			Utils.getProjectedPoints(gPos.position(),temp);
			realX = temp[0];
			// In vertical mode the second projected coordinate serves as the horizontal position.
			if(ctx.vertical) realX=temp[1];
			realY = cloud_top_y;

			// A right triangle standing on the cloud top: its vertical edge rises 30 px at realX
			// and its base runs 18 px to the left.
			Path path = new Path();
			path.moveTo(realX, realY);
			path.lineTo(realX, realY-30);
			path.lineTo(realX-CLOUD_TRIANGLE_WIDTH, realY);
			path.close();	
			// Draw cloud triangle
			if (realX > 29 &&
					realX < (ctx.width - CLOUD_MARGIN - 3) ) {
				// Drawn only when realX lies between 29 and width minus 11, so 29 to 469 on a 480
				// px wide screen.
				ca.drawPath(path, cloudP);
			}
			drawImageAndTexts(height, width, ca, cloudP, bm);
			selectedMarker.animate();
		}
	}

	private void drawImageAndTexts(final int height, final int width, Canvas ca,
			Paint cloudP, Bitmap bm) {
		//draw Markers information
		String text = selectedMarker.mTitle;
		String text2 = selectedMarker.mText;
		String distance = Utils.formatDist((float)selectedMarker.getDistance() * 1000);

		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1);
		p.setColor(Color.WHITE);
		// The fill paint is reused for the image and all text, so it switches to white once the
		// box and triangle are drawn in the marker color.
		cloudP.setColor(Color.WHITE);

		Bitmap linkBitmap = selectedMarker.getActionBitmap(); 
		if(ctx.vertical){
			final float imageY=cloud_top_y+CLOUD_MARGIN+CLOUD_PADDING,imageX=CLOUD_MARGIN+CLOUD_PADDING;
			final float h = height/10f;
			// Width keeps the bitmap's aspect ratio: a screen height of 800 gives h 80, and a
			// bitmap 100 wide by 50 high then gets w 160.
			final float w = (h/bm.getHeight()*bm.getWidth());

			RectF bitmapDestF = new RectF(imageX, imageY, imageX + w, imageY + h);
			ca.drawBitmap(bm, null, bitmapDestF, cloudP);
			//Draw Distance
			final int distanceX=CLOUD_MARGIN+CLOUD_PADDING,distanceY=cloud_bottom_y-CLOUD_PADDING;
			cloudP.setTextSize(TEXT_SIZE);
			ca.drawText(distance, distanceX, distanceY, cloudP);
			//Draw Title
			final int titleY = cloud_top_y+TITLE_TEXT_SIZE/2+2+CLOUD_MARGIN+CLOUD_PADDING,titleX=(int)(imageX+Math.max(w, cloudP.measureText(distance))+CLOUD_PADDING);
			cloudP.setFakeBoldText(true);
			if(text!=null && !text.equals(""))
			{
				cloudP.setTextSize(TITLE_TEXT_SIZE);
				ca.drawText(text, titleX, titleY ,cloudP);
				cloudP.setFakeBoldText(false);
			}
			//Draw Url Icon
			int textShit = cloud_right_x-titleX;
			if(linkBitmap!=null){
				final float img_h = height/7f;
				final float img_w = (img_h/linkBitmap.getHeight()*linkBitmap.getWidth());
				navigaButtonRect =new RectF(width-CLOUD_MARGIN-CLOUD_PADDING-img_w,height-CLOUD_MARGIN-CLOUD_PADDING - img_h , width-CLOUD_MARGIN-CLOUD_PADDING , cloud_bottom_y -CLOUD_PADDING);
				RectF urlBorder = new RectF(navigaButtonRect.left-IMAGE_PREVIEW_BORDER_SIZE,navigaButtonRect.top-IMAGE_PREVIEW_BORDER_SIZE,navigaButtonRect.right,navigaButtonRect.bottom);
				ca.drawBitmap(linkBitmap, null,navigaButtonRect,cloudP);
				textShit = (int)(navigaButtonRect.left-IMAGE_PREVIEW_BORDER_SIZE-10-titleX);
			}
			//Draw text
			if(text2!=null && !text2.equals("")){
				paintMarkerText(ca, MAX_TEXT_LINES_ON_PORTRAIT, cloudP, text2, titleX, titleY+TEXT_SIZE/2, textShit, TEXT_SIZE);
			}
		}else{
			final float imageY=cloud_top_y+CLOUD_MARGIN, imageX=CLOUD_MARGIN+CLOUD_PADDING;
			final float h = height/11f ;
			final float w = (h/bm.getHeight()*bm.getWidth());
			RectF bitmapDestF = new RectF(imageX, imageY, imageX + w, imageY + h);
			ca.drawBitmap(bm, null, bitmapDestF, cloudP);
			//Draw Distance
			final int distanceX=CLOUD_MARGIN+CLOUD_PADDING,distanceY=cloud_bottom_y-CLOUD_PADDING;
			cloudP.setTextSize(TEXT_SIZE);
			ca.drawText(distance, distanceX, distanceY, cloudP);
			//Draw Title
			final int titleY = cloud_top_y+TITLE_TEXT_SIZE/2+2+CLOUD_MARGIN+CLOUD_PADDING,titleX=(int)(imageX+Math.max(w, cloudP.measureText(distance))+CLOUD_PADDING);
			cloudP.setFakeBoldText(true);
			cloudP.setTextSize(TITLE_TEXT_SIZE);
			if(text!=null)
				ca.drawText(text, titleX, titleY, cloudP);
			cloudP.setFakeBoldText(false);
			//Draw Url Icon
			int textShit = cloud_right_x-titleX;
			if(linkBitmap!=null){
				final float img_h = height/8f ;
				final float img_w = (img_h/linkBitmap.getHeight()*linkBitmap.getWidth());
				// Shifted left by MENU_WIDTH to match the right edge that drawCloudRectangle moved
				// in landscape.
				navigaButtonRect =new RectF(width-CLOUD_MARGIN-CLOUD_PADDING-img_w - MENU_WIDTH ,height-CLOUD_MARGIN-CLOUD_PADDING - img_h , width-CLOUD_MARGIN-CLOUD_PADDING - MENU_WIDTH , cloud_bottom_y -CLOUD_PADDING);
				ca.drawBitmap(linkBitmap, null,navigaButtonRect,cloudP);
				textShit = (int)navigaButtonRect.left-1-10-titleX;
			}
			//Draw text
			if(text2!=null && !text2.equals("")){
				paintMarkerText(ca, MAX_TEXT_LINES_ON_LANDSCAPE, cloudP, text2, titleX, titleY+TEXT_SIZE/2, textShit, TEXT_SIZE);
			}
		}
	}

	// Draw cloud rectangle
	private Paint drawCloudRectangle(final int height, final int width,Canvas ca) {
		Paint cloudP;
		cloudP = new Paint();
		cloudP.setAntiAlias(true);
		cloudP.setStyle(Paint.Style.FILL);
		cloudP.setColor(selectedMarker.getCloudColor());
		// Example: height 800 and CLOUD_HEIGHT 173 give top 627, bottom 792 and right width minus
		// 8, before MENU_WIDTH is subtracted.
		cloud_top_y = height - CLOUD_HEIGHT;
		cloud_bottom_y= height-CLOUD_MARGIN-CANVAS_Y_OFFSIDE;
		cloud_right_x=width-CLOUD_MARGIN;
		if(ctx.vertical) { 
			cloud_top_y=cloud_top_y-MENU_WIDTH;
			cloud_bottom_y=cloud_bottom_y-MENU_WIDTH;
		}else{
			cloud_right_x=cloud_right_x-MENU_WIDTH; 
		}
		ca.drawRoundRect(new RectF(CLOUD_MARGIN, cloud_top_y, cloud_right_x, cloud_bottom_y), CLOUD_CORNER_RADIUS, CLOUD_CORNER_RADIUS, cloudP);
		return cloudP;
	}

	public static double getMax(double d, double e){
		return (d>e)?d:e;
	}

	/**
	 * Wraps at spaces into at most maxTextLines lines, with line n drawn at startY plus n times
	 * (textSize + 2). For example aa bb cc with room for five characters draws aa and moves len to
	 * 3, then draws bb cc whole and stops.
	 */
	private void paintMarkerText(Canvas canvas, int maxTextLines, Paint p, String string,int startX, int startY, int maxWidth, int textSize){
		int len, widthBT1, widthBT2, spaceIndex1, spaceIndex2;
		len=0;
		String tmp=null;
		for(int textLines = 1;textLines <= maxTextLines;textLines++){		
			tmp = string.substring(len, string.length());
			widthBT1 = p.breakText(tmp, true, maxWidth, null);
			tmp = tmp.substring(0, widthBT1);
			spaceIndex1 = tmp.lastIndexOf(" ");
			// When the whole remainder fits, or the fitting prefix has no space, the remainder is
			// drawn unwrapped and wrapping stops.
			if (spaceIndex1 == -1 || widthBT1 == string.length() - len) {				
				tmp = string.substring(len, string.length());
				canvas.drawText(tmp, startX, (textSize+2)*textLines+startY, p);
				break;
			}
			tmp = string.substring(len, string.length());
			widthBT2 = p.breakText(tmp, true, maxWidth, null);
			tmp = string.substring(len, string.length());
			spaceIndex2 = tmp.substring(0, widthBT2).lastIndexOf(" ");
			tmp = string.substring(len, string.length());
			// Cuts the line at the last space that fits, and len then skips past that space; a cut
			// on the last allowed line gets ... appended.
			tmp = tmp.substring(0, spaceIndex2);
			if(textLines == maxTextLines)
				tmp += "...";
			canvas.drawText(tmp, startX, (textSize+2)*textLines+startY, p);
			len += (spaceIndex2 + 1);
		}
	}



}
