/*
 * Lets the user pick one of seven model buttons and stores the pick, 1 to 7, in the static
 * SendMessage.model. Models 1 to 6 go straight to InsertMessage. Model 7 first launches the camera
 * and, when a picture comes back, stores it as JPEG bytes in SendMessage.image before going on.
 * This screen finishes once InsertMessage starts, so back does not return to it.
 */
package org.gc.ar.chb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;

/**
 * Choice of the message model: 1 to 6 are the 3D balls, 7 is a photo message, which first takes a
 * picture with the camera.
 */
public class SelectModel extends Activity {

	private static final String TAG = SelectModel.class.getName();

	/**
	 * Seven is both the photo model number and the camera request code, so onActivityResult can
	 * match on it.
	 */
	private static final int TAKE_PHOTO = 7;

	/**
	 * Button i of this array selects model i + 1.
	 */
	private static final int[] BUTTONS = { R.id.slect_model_1, R.id.slect_model_2, R.id.slect_model_3,
			R.id.slect_model_4, R.id.slect_model_5, R.id.slect_model_6, R.id.slect_model_7 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.selectmodel);

		for (int i = 0; i < BUTTONS.length; i++) {
			final int model = i + 1;
			findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The model is set before the camera opens, so a cancelled photo still leaves
					// 7 here while this screen stays open.
					SendMessage.model = model;
					if (model == TAKE_PHOTO) {
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
					} else {
						insertMessage();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult resultCode[" + resultCode + "]");
		// A cancelled capture, or a result without extras, does nothing and leaves the user here
		// to choose again.
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			// the camera hands back the picture as a bitmap in the "data" extra
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// JPEG at quality 90 out of 100.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			SendMessage.image = jpeg.toByteArray();
			insertMessage();
		}
	}

	private void insertMessage() {
		startActivity(new Intent(this, InsertMessage.class));
		// Finishing after the start removes this screen from the back stack.
		finish();
	}
}
