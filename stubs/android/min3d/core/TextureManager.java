/** Stand-in for min3d's TextureManager: records texture ids; uploads nothing and keeps no Bitmap. */
package min3d.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashSet;

public class TextureManager {

	private static final String TAG = TextureManager.class.getName();

	private final HashSet<String> textureIds = new HashSet<String>();

	public synchronized boolean contains(String textureId) {
		return textureIds.contains(textureId);
	}

	/** Records the id; the caller may recycle the bitmap right after. */
	public synchronized String addTextureId(Bitmap bitmap, String textureId, boolean generateMipMap) {
		Log.d(TAG, "addTextureId [" + textureId + "]");
		textureIds.add(textureId);
		return textureId;
	}
}
