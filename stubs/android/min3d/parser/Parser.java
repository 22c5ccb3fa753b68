/** Stand-in for min3d's Parser factory: makes the reader for a model file type (only .3DS here). */
package min3d.parser;

import android.content.res.Resources;

public class Parser {

	public enum Type {
		MAX_3DS
	}

	/** resourceName is a full resource name such as "org.gc.ar.chb:raw/a". */
	public static IParser createParser(Type type, Resources resources, String resourceName, boolean generateMipMap) {
		switch (type) {
		case MAX_3DS:
			return new Max3DSParser(resources, resourceName, generateMipMap);
		default:
			throw new IllegalArgumentException("no parser for [" + type + "]");
		}
	}
}
