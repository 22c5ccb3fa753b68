/** Stand-in for min3d's texture list of an Object3d: an ordered list of TextureVo. */
package min3d.core;

import java.util.ArrayList;

import min3d.vos.TextureVo;

public class TextureList {

	private final ArrayList<TextureVo> textures = new ArrayList<TextureVo>();

	public void clear() {
		textures.clear();
	}

	public boolean add(TextureVo texture) {
		return textures.add(texture);
	}

	/** Replaces the texture with the same id, or adds it when there is none. */
	public void addReplace(TextureVo texture) {
		if (texture != null) {
			for (int i = 0; i < textures.size(); i++) {
				TextureVo old = textures.get(i);
				if (old != null && old.textureId != null && old.textureId.equals(texture.textureId)) {
					textures.set(i, texture);
					return;
				}
			}
		}
		textures.add(texture);
	}

	public int size() {
		return textures.size();
	}

	public TextureVo get(int index) {
		return textures.get(index);
	}
}
