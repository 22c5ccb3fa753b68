/*
 * Turns one JSON record or one CSV line into a point of interest, then draws it as a small
 * textured square that spins and bobs. Its fields come from `fromJSONObject` or `parse`.
 * `to3DModel` must build `model3D` before `loadModelTextures` runs, and `animate` only changes a
 * model that already exists. All instances share one texture, registered once under `textureId`.
 * The action icon opens navigation to `CloudDrawer.selectedMarker`.
 */
package org.gc.ar.drawer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.net.URLDecoder;

import min3d.Shared;
import min3d.Utils;
import min3d.core.Object3dContainer;
import min3d.objectPrimitives.Rectangle;
import min3d.vos.TextureVo;

import org.gc.ar.R;
import org.gc.ar.activity.ArActivity;
import org.gc.ar.reality.PhysicalPlace;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkerDefault extends MarkerA {
  private static final String TAG = MarkerDefault.class.getName();

  @Override
  public void fromJSONObject(JSONObject jo) {
    // Each field is read in its own try, so a missing or mistyped key is only logged and leaves
    // that field as it was.
    String locId = null;
    PhysicalPlace refpt = new PhysicalPlace();

    try {

      if (jo.has("id")) {
        try {
          locId = jo.getString("id");
        } catch (JSONException e) {
          Log.e(TAG, "fromJSONObject [" + e + "]");
        }
      }

      try {
        // `mOnPress` is set only when `has_detail_page` is non-zero; it then takes the URL-decoded
        // `webpage` value.
        if (jo.getInt("has_detail_page") != 0) {
          mOnPress = URLDecoder.decode(jo.getString("webpage"));
        }
      } catch (Exception e) {
        Log.e(TAG, "load [" + e + "]");
      }

      try {
        mTitle = jo.getString("title");
      } catch (Exception e) {
        Log.e(TAG, "load [" + e + "]");
      }


      try {
        mText = jo.getString("text");
      } catch (Exception e) {
        Log.e(TAG, "load [" + e + "]");
      }

      // Latitude and longitude share one try: if `lat` fails, `lng` is not read either.
      try {
        refpt.setLatitude(jo.getDouble("lat"));
        refpt.setLongitude(jo.getDouble("lng"));
      } catch (JSONException e) {
        Log.e(TAG, "fromJSONObject [" + e + "]");
      }

      try {
        refpt.setAltitude(jo.getDouble("elevation"));
      } catch (Exception e) {
        Log.e(TAG, "load [" + e + "]");
      }

      // `mId` stays null when the record has no `id`.
      mId = locId;

      mGeoLoc.setTo(refpt);

      Log.d(TAG, "load latitude[" + mGeoLoc.getLatitude() + "]");
      Log.d(TAG, "load Longitude[" + mGeoLoc.getLongitude() + "]");

      try {
        this.type = jo.getInt("id_tipologia");
      } catch (Exception e) {
        Log.e(TAG, "load [" + e + "]");
      }

      try {
        this.image = jo.getString("image");
      } catch (Exception e) {
        Log.e(TAG, "load [" + e + "]");
      }

    } catch (Exception e) {
      Log.e(TAG, "load [" + e + "]");
    }
  }

  /**
   * Phase of the bobbing motion in degrees, kept in 0..350 by `animationJump`.
   */
  double degree = 0;

  /**
   * Static, so every marker reuses the texture built by the first call to `initializeTextures`.
   */
  static TextureVo texture;
  static String textureId = "test";

  @Override
  public Object3dContainer to3DModel() {


    // The model is built only once; later calls return the same container.
    if (model3D == null) {
      Object3dContainer objModel = new Rectangle(1f, 1f, 1, 1);

      objModel.doubleSidedEnabled(true);

      // Halves the 1x1 rectangle on every axis and turns it 90 degrees about x.
      objModel.scale().x = objModel.scale().y = objModel.scale().z = .5f;

      objModel.rotation().x = 90;

      objModel.rotation().z = 0;

      model3D = objModel;
    }
    return model3D;

  }


  @Override
  public void animate() {
    animationRotate();
    animationJump();
  }

  protected void animationRotate() {
    if (model3D != null) {
      // Five degrees per call, so 72 calls make one full turn.
      model3D.rotation().y += 5;
    }
  }


  protected void animationJump() {
    Log.d(TAG, "animationJump model3D[" + model3D + "]");
    if (model3D != null) {
      // Offset is sin(degree)/100: at 90 degrees z gains 0.01, at 270 it loses 0.01, and 36 calls
      // make one cycle.
      double moveFactor = Math.sin(Math.toRadians(degree)) / 100;

      Log.d(TAG, "drawCloudForSelectedMarker moveFactor[" + moveFactor + "]");
      model3D.position().z += moveFactor;
      degree += 10;
      degree = degree % 360;

    }
  }


  @Override
  public void loadModelTextures() {

    initializeTextures();

    Log.d(TAG, "loadModelTextures [load textures]");

    // Needs `model3D` to be non-null, so `to3DModel` must have run first.
    int numChildren = model3D.numChildren();

    Log.d(TAG, "loadModelTextures numChildren[" + numChildren + "]");
    // With children, each child gets the texture and the container's own list is left empty;
    // otherwise the container gets it.
    if (numChildren > 0) {
      model3D.textures().clear();
      for (int j = 0; j < numChildren; j++) {
        model3D.getChildAt(j).textures().clear();
        model3D.getChildAt(j).textures().add(texture);
      }
    } else {
      model3D.textures().clear();
      model3D.textures().addReplace(texture);
    }
  }

  private void initializeTextures() {
    // The bitmap is decoded and registered only while the texture manager lacks `textureId`.
    if (!Shared.textureManager().contains(textureId)) {
      Log.d(TAG, "to3DModel add texture [" + textureId + "]");
      Bitmap bitmap = Utils.makeBitmapFromResourceId(ArActivity.getCtx().getCtx(), R.drawable.marker_icon);
      Shared.textureManager().addTextureId(bitmap, textureId, false);
      bitmap.recycle();
      texture = new TextureVo(textureId);
    } else {
      Log.d(TAG, "to3DModel trexture arledy exist[" + textureId + "]");
    }
  }

  @Override
  public void parse(String csv) {
    // Expects id,lat,lng,altitude,title with an optional sixth field for `mOnPress`. For
    // "7,42.5,12.6,130,Duomo", `mOnPress` stays unchanged. Fewer than five fields throws, and a
    // comma inside a value shifts the fields after it.
    String[] values = csv.split(",");
    mId = values[0];
    mGeoLoc.setLatitude(Double.parseDouble(values[1]));
    mGeoLoc.setLongitude(Double.parseDouble(values[2]));
    mGeoLoc.setAltitude(Double.parseDouble(values[3]));
    mTitle = values[4];
    if (values.length > 5) {
      mOnPress = values[5];
    }
  }

  @Override
  public Bitmap getBitmap() {
    return selectBitmap(R.drawable.marker_icon);
  }

  @Override
  public Bitmap getActionBitmap() {
    return selectBitmap(R.drawable.marker_action_icon);
  }

  protected static Bitmap selectBitmap(int resId) {
    return DrawerManager.getDrawableBitmap(resId).getBitmap();
  }

  @Override
  public void OnActionIconTouch() {
    // Uses the selected marker's position, which is not always this instance, in a
    // `google.navigation:q=lat,lng` URI.
    Intent i = new Intent(android.content.Intent.ACTION_VIEW,
        Uri.parse("google.navigation:q="
            + CloudDrawer.selectedMarker.mGeoLoc.getLatitude()
            + "," + CloudDrawer.selectedMarker.mGeoLoc.getLongitude()));
    ArActivity.getCtx().getCtx().startActivity(i);
  }

}
