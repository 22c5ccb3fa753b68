/*
 * Map marker for one message with author and receiver, filled from a JSON record and drawn either
 * as a 3D ornament or as a textured photo panel. fromJSONObject reads each field separately, and
 * the modello number it stores decides the rest: which 3DS model to3DModel loads, whether animate
 * rotates the object, and what touching the action icon shows. Model 7 is the photo case: it uses
 * a plain rectangle with a shared texture and downloads its picture only when the icon is touched.
 */
package org.gc.ar.chb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.HashMap;

import min3d.Shared;
import min3d.core.Object3dContainer;
import min3d.objectPrimitives.Rectangle;
import min3d.parser.IParser;
import min3d.parser.Parser;
import min3d.vos.TextureVo;

import org.gc.ar.activity.ArActivity;
import org.gc.ar.drawer.DrawerManager;
import org.gc.ar.drawer.MarkerDefault;
import org.gc.ar.reality.PhysicalPlace;
import org.json.JSONException;
import org.json.JSONObject;

public class Marker extends MarkerDefault {
	public Marker(){
		super();
		// Alpha 229 of 255 makes the cloud about 90 percent opaque red.
		setCloudColor(Color.argb(229, 220, 00, 00));
		setRadarSelectedColor(Color.RED);
	}
	
	private static final String TAG = Marker.class.getName();
	
	static HashMap<String,Object3dContainer> models = new HashMap<String, Object3dContainer>();
	
	/**
	 * Defaults to 1, so a record without a parsable modello gets the first 3D model.
	 */
	private int modello=1;
	/**
	 * Key of the photo texture in min3d's shared texture manager; all model 7 markers reuse it.
	 */
	String textureId="foto";
	TextureVo texture;
	
	public String messageAuthor;
	
	public String messageTitle;
	public String messageText;
	
	public String citta;
	
	@Override
	public void fromJSONObject(JSONObject jo) {
		PhysicalPlace refpt = new PhysicalPlace();
		Context ctx = ArActivity.getCtx().getCtx();
		try {
			// Each field has its own try, so a missing or malformed field is logged and keeps its
			// default while the others are still read.
			try{
				mId = jo.getString("ID");
				Log.d(TAG,"fromJSONObject mId ["+mId+"]");
			}catch(JSONException e){ Log.e(TAG,"fromJSONObject ["+e+"]"); }
			
			try {
				// Read before destinatario, since the receiver line below appends this city.
				citta = URLDecoder.decode(jo.getString("citta"));
			} catch (Exception e) { Log.e(TAG, "load [" + e + "]"); }
			
			try {
				// The raw name goes to messageAuthor; mTitle then becomes label, ' - ', name, so
				// an encoded x%20y shows as 'x y' after the author label.
				mTitle = URLDecoder.decode(jo.getString("autore"),"UTF-8");
				messageAuthor=mTitle;
				mTitle=new StringBuilder(ctx.getString(R.string.author)).append(" - ").append(mTitle).toString();
			 } catch (Exception e) { Log.e(TAG, "load [" + e + "]"); }
			
			 try {
				mText = URLDecoder.decode(jo.getString("destinatario"),"UTF-8");
				mText=new StringBuilder(ctx.getString(R.string.receiver)).append(" - ").append(mText).toString();
				
				// A city that is empty or the literal string NULL is left out of the receiver
				// line.
				if(citta!=null && !citta.equals("") && !citta.equals("NULL")){
					mText=new StringBuilder(mText).append("       ").append(ctx.getString(R.string.citta)).append(" - ").append(citta).toString();
				}
				
			 } catch (Exception e) { Log.e(TAG, "load [" + e + "]"); }
			 
			 try {
				 modello = Integer.parseInt(jo.getString("modello"));
			} catch (Exception e) { Log.e(TAG, "load [" + e + "]"); }
			
			try {
				messageTitle = URLDecoder.decode(jo.getString("title"),"UTF-8");
			} catch (Exception e) { Log.e(TAG, "load [" + e + "]"); }
			
			try {
				messageText = URLDecoder.decode(jo.getString("text"),"UTF-8");
			} catch (Exception e) { Log.e(TAG, "load [" + e + "]"); }
			
			try{
				refpt.setLatitude(jo.getDouble("lat"));
				refpt.setLongitude(jo.getDouble("lng"));
			}catch(JSONException e){ Log.e(TAG,"fromJSONObject ["+e+"]"); }
			
			try {
				refpt.setAltitude(jo.getDouble("elevation"));
			} catch (Exception e) { Log.e(TAG, "load [" + e + "]"); }
			
			mGeoLoc.setTo(refpt);
			Log.d(TAG, "load latitude[" + mGeoLoc.getLatitude() + "]");
			Log.d(TAG, "load Longitude[" + mGeoLoc.getLongitude() + "]");
			
			try {
				type = jo.getInt("id_tipologia");
			} catch (Exception e) { Log.e(TAG, "load [" + e + "]"); }
			
			// Only photo markers carry an image path, which is later appended to the server
			// address for download.
			if (modello == 7)
				try {
					image = jo.getString("image");
				} catch (Exception e) { Log.e(TAG, "load [" + e + "]"); }
		 
		
		}catch(Exception e){ Log.e(TAG,"load ["+e+"]"); }
	}

	@Override
	public void parse(String csv) {
		
	}
	
	public void initializeTextures(){
        // The texture is built once per texture manager; later markers only wrap the existing id
        // in a new TextureVo.
        if (!Shared.textureManager().contains(textureId)){
        	Log.d(TAG, "to3DModel add texture ["+textureId+"]");
        	
	        try{
	        	Bitmap b = min3d.Utils.makeBitmapFromResourceId(ArActivity.getCtx().getCtx(), R.drawable.foto_ar);	        
	        	Log.d(TAG, "initializeTextures loaded bitmap["+b+"]");
	        	if(b!=null){
		        	Shared.textureManager().addTextureId(b, textureId,false);
		        	b.recycle();
		        	texture = new TextureVo(textureId);
	        	}	        	
	        }catch(Error e){
	        	Log.e(TAG, "initializeTextures ["+e+"]");
	        }
        }else{
			texture = new TextureVo(textureId);
        	Log.d(TAG, "to3DModel trexture arledy exist["+textureId+"]");
        }
	}
	
	@Override
	public void loadModelTextures() {
		
	}
	
	
	@Override
	public void OnActionIconTouch(){
	
		ArActivity ctx = ((ArActivity) ArActivity.getCtx().getCtx());
		if(modello!=7){
			String message = "";
			message+=mTitle+"\n";
			message+=mText+"\n";
			message+=messageText+"\n";
			Log.d(TAG, "OnActionIconTouch mid["+mId+"]");
			XmasDialog dialog = XmasDialog.getInstance(ctx);
			// Non-photo markers show the author line, receiver line and message body in one text,
			// with mId parsed as the message number.
			dialog.showMessageDialog(message,Integer.parseInt(mId),messageAuthor);
			
		}else{
			// show the photo dialog with the downloaded image as background
			DrawerManager.messages.put("loading",new StringBuilder(ctx.getString(R.string.loading)).append("...").toString());
                        
            final PhotoDialog dialog = PhotoDialog.getInstance(ctx,Integer.parseInt(mId),messageAuthor);
            TextView dialogText = dialog.getText();
            dialogText.setText(messageText);
            
            final RelativeLayout inflate = dialog.getInflate();
            
            // The picture is downloaded off the UI thread, while the loading message shows.
            new AsyncTask<Object, Integer, Bitmap>() {
            	@Override
            	protected Bitmap doInBackground(Object... params) {
            		// Runs on a background thread; onPostExecute runs on the UI thread, so the
            		// view and dialog are only touched there.
            		return loadImageFromWeb("http://m.poiserver.example/"+image,true);
            	}

            	@Override
            	protected void onPostExecute(Bitmap result) {
            		inflate.setBackgroundDrawable(new BitmapDrawable(result));
            		DrawerManager.messages.remove("loading");
            		dialog.show();
            	}
            }.execute();
        
		}
		
	}

	@Override
	public void animate() {
		// Photo panels only jump; every other model also rotates.
		if(modello!=7)
			animationRotate();
        animationJump();
	}

	private static Object3dContainer getModel(String model){
		IParser parser = Parser.createParser(Parser.Type.MAX_3DS,ArActivity.getCtx().getCtx().getResources() , model, false);
		parser.parse();
        Object3dContainer objModel = parser.getParsedObject();
    	objModel.lineSmoothing(true);
		objModel.pointSmoothing(true);
        return objModel;
	}
	
	public static void clearModels() {
		models.clear();
	}
	
	@Override
	public Bitmap getBitmap() {
		return selectBitmap(R.drawable.palla);
	}
	
	@Override
	public Bitmap getActionBitmap() {
		return selectBitmap(R.drawable.mail);
	}


	@Override
	public Object3dContainer to3DModel() {
		Log.d(TAG,"to3DModel ["+model3D+"]");
		// Built once and cached in model3D; later calls return the same object.
		if(model3D == null){
			Object3dContainer objModel = null;
			
			if(modello!=7){
				Log.d(TAG,"to3DModel load model number["+modello+"]");
				String objIdString="";
				// Models 1 to 5 map to raw resources a to e; any other value except 7, including 0
				// or negatives, uses f.
				if(modello==1) objIdString = ArActivity.getCtx().getCtx().getResources().getResourceName(R.raw.a);
				else if(modello==2) objIdString = ArActivity.getCtx().getCtx().getResources().getResourceName(R.raw.b);
				else if(modello==3) objIdString = ArActivity.getCtx().getCtx().getResources().getResourceName(R.raw.c);
				else if(modello==4) objIdString = ArActivity.getCtx().getCtx().getResources().getResourceName(R.raw.d);
				else if(modello==5) objIdString = ArActivity.getCtx().getCtx().getResources().getResourceName(R.raw.e);
				else objIdString = ArActivity.getCtx().getCtx().getResources().getResourceName(R.raw.f);
			
				Log.d(TAG,"to3DModel object ID String["+objIdString+"]");
				
				objModel = getModel(objIdString);
				
				// The 3DS models are scaled to 0.003 and rotated 90 degrees about x, while the
				// photo rectangle below uses 0.5.
				objModel.scale().x = objModel.scale().y = objModel.scale().z = 0.003f;
				objModel.rotation().x=90f;
				objModel.rotation().z=0f;
				
				
				model3D = objModel;            
			}else{
				// A 1 by 1 rectangle with one segment each way, double sided so the photo shows
				// from both faces.
				objModel = new Rectangle(1f, 1f, 1, 1);
				objModel.doubleSidedEnabled(true);
				objModel.scale().x = objModel.scale().y = objModel.scale().z = 0.5f;
				objModel.rotation().x=90f;
				objModel.rotation().z=0f;
				
				initializeTextures();
				if(texture!=null) objModel.textures().addReplace(texture);
				
				model3D = objModel;
			}
		}
		
        return model3D;
	}
}
