/*
 * Reads 3DS model data from an Android raw resource chosen by integer id, reusing the parent
 * parser's chunk reader. parse() opens the resource, registers a new ParseObjectData as the
 * current object, checks the header chunk, then reads chunks until the end flag is set. It closes
 * the buffered stream in a finally block.
 */
package min3d.parser;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyMax3DSParser extends Max3DSParser {

	private static final String TAG = MyMax3DSParser.class.getName();
	protected int resid;

	public MyMax3DSParser(Resources resources, String resourceName,
			boolean generateMipMap) {
		super(resources, resourceName, generateMipMap);
	}

	public MyMax3DSParser(Resources resources, int Resid,
			boolean generateMipMap) {
		// The name is passed empty because parse() opens the resource through resid.
		super(resources, "", generateMipMap);
		resid = Resid;
	}

	/**
	 * Parses the 3DS data from the raw resource given by <code>resid</code>.
	 */
	@Override
	public void parse() {
		InputStream fileIn = this.resources.openRawResource(resid);
		Log.d(TAG, "parse [" + fileIn + "]");
		BufferedInputStream in = new BufferedInputStream(fileIn);
		Log.d("Min3D", "Start parsing object");
		co = new ParseObjectData();
		// The object is added before the header check, so an invalid file still leaves an empty
		// object in the list.
		parseObjects.add(co);
		try {
			readHeader(in);
			// 0x4D4D is the main chunk id of a .3DS file
			if (chunkID != MAIN) {
				Log.d("Min3D", "Not a valid .3DS file!");
				return;
			}
			Log.d("Min3D", "Found a valid .3DS file");
			while (!endReached)
				readChunk(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		Log.d("Min3D", "End parsing object");
	}
}
