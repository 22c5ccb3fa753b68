/** Stand-in for min3d's Shared: hands out the one shared TextureManager. */
package min3d;

import min3d.core.TextureManager;

public class Shared {

	private static final TextureManager textureManager = new TextureManager();

	public static TextureManager textureManager() {
		return textureManager;
	}
}
