/** Stand-in for min3d's Utils: decodes a resource into a Bitmap. */
package min3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class Utils {

	private static final String TAG = Utils.class.getName();

	/** Returns null when the resource cannot be decoded as an image. */
	public static Bitmap makeBitmapFromResourceId(Context context, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		Log.d(TAG, "makeBitmapFromResourceId [" + resId + "] bitmap [" + bitmap + "]");
		return bitmap;
	}
}
